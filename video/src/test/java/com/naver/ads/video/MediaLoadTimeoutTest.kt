/*
 * Checks what happens when the media takes longer to prepare than the rendering options allow. The
 * ad ends with a single LOG event that carries the media-load-timeout code, and the inline ad's
 * error URL is pinged.
 */
package com.naver.ads.video

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaLoadTimeoutTest : PlaybackFixture() {
    @Test
    fun mediaThatDoesNotLoadInTimeGivesItsErrorAndPingsTheErrorUrl() {
        // Preparation of 5 000 ms against a 500 ms loadVideoTimeout. runUntil advances the clock
        // in 100 ms steps, so the timeout is reached long before the media is ready.
        playableMedia(preparationMillis = 5_000)
        val logs = mutableListOf<Map<String, String>>()
        val manager = manager(Vasts.inline(base), VideoAdsRenderingOptions(loadVideoTimeout = 500))
        manager.addAdEventListener { if (it.type == VideoAdEventType.LOG) logs.add(it.adData) }
        manager.start()
        runUntil { VideoAdEventType.ALL_ADS_COMPLETED in events }

        // The message of the only LOG event is printed on failure, so a wrong code can be seen
        // directly.
        assertTrue(logs.single().toString(), logs.single().containsValue(VideoAdErrorCode.VAST_MEDIA_LOAD_TIMEOUT.code.toString()))
        assertTrue(pings().contains("/error?code=402"))
    }
}
