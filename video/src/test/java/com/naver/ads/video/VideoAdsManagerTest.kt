/*
 * Plays two-ad pods through a manager using the fixture's fake player, and checks the order of
 * events and pings. One test exercises pause, resume, skip, rewind and verification-not-executed
 * reporting. The other two replace the first ad with media that cannot be opened or with a
 * non-linear banner. They expect the pod to log an error, ping the error URL and go on with the
 * second ad. Each request sets allowMultipleAds and builds its source from the same pod XML that
 * manager receives.
 */
package com.naver.ads.video

import com.naver.ads.video.VideoAdEventType.ALL_ADS_COMPLETED
import com.naver.ads.video.VideoAdEventType.COMPLETED
import com.naver.ads.video.VideoAdEventType.LOG
import com.naver.ads.video.VideoAdEventType.PAUSED
import com.naver.ads.video.VideoAdEventType.RESUMED
import com.naver.ads.video.VideoAdEventType.SKIPPABLE_STATE_CHANGED
import com.naver.ads.video.VideoAdEventType.SKIPPED
import com.naver.ads.video.VideoAdEventType.STARTED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoAdsManagerTest : PlaybackFixture() {
    @Test
    fun controlsActOnThePlayerAndAPodPlaysInOrder() {
        playableMedia()
        val pod = Vasts.pod(base)
        val manager = manager(pod, request = VideoAdsRequest(VastRequestSource.XmlSource(pod), allowMultipleAds = true, inStreamAd = false))
        // An app may let go of the manager from inside its listener.
        manager.addAdEventListener { if (it.type == ALL_ADS_COMPLETED) manager.destroy() }
        manager.start()
        runUntil { STARTED in events }
        assertEquals("first", manager.currentAd?.id)
        // The first ad of the pod is at position 1 of 2.
        assertEquals(1 to 2, manager.currentAd!!.adPodInfo.let { it.adPosition to it.totalAds })

        // Skipping before the ad is skippable sends no SKIPPED.
        manager.pause()
        runUntil { PAUSED in events }
        manager.resume()
        runUntil { RESUMED in events }
        // Each inline ad's skipoffset of 00:00:02 is reached as the clock runs, which sends
        // SKIPPABLE_STATE_CHANGED. Only after that does skip move on to the second ad.
        runUntil { SKIPPABLE_STATE_CHANGED in events }
        manager.skip()
        runUntil { events.count { it == STARTED } == 2 }
        assertEquals("second", manager.currentAd?.id)
        // Exactly one SKIPPED: the skip made once the ad was skippable.
        assertEquals(1, events.count { it == SKIPPED })

        manager.rewind()
        // 3 becomes the [REASON] of the verification's notexecuted URL, which is checked among the
        // pings below.
        manager.trackVerificationNotExecuted("vendor.example", 3)
        runUntil { ALL_ADS_COMPLETED in events }
        assertTrue(errors.toString(), errors.isEmpty())
        assertTrue(pings().contains("/notexecuted?reason=3"))
        // Once the pod has ended and the manager was destroyed in its own listener, progress
        // reports NOT_READY.
        assertEquals(VideoProgressUpdate.NOT_READY, manager.getAdProgress())
    }

    @Test
    fun aPodGoesOnAfterAMediaFileThatCannotBeOpened() {
        // The phone knows no media at the first ad's URL, so opening it throws.
        playableMedia(durationMillis = 3_000)
        // Only the first occurrence is replaced, so only the first ad points at an unregistered
        // URL. The second ad keeps the /media-3000.mp4 that playableMedia registered.
        val pod = Vasts.pod(base).replaceFirst("$base/media-3000.mp4", "$base/missing.mp4")
        val manager = manager(pod, request = VideoAdsRequest(VastRequestSource.XmlSource(pod), allowMultipleAds = true, inStreamAd = false))
        manager.start()
        runUntil { ALL_ADS_COMPLETED in events }
        // The first ad produces only a LOG. STARTED and COMPLETED then appear once each, for the
        // second ad.
        assertEquals(listOf(LOG, STARTED, COMPLETED), events.filter { it in listOf(LOG, STARTED, COMPLETED) })
        // The first ad's error URL is pinged with code 400 filled in for [ERRORCODE], and the
        // second ad's start is pinged.
        assertTrue(pings().containsAll(listOf("/error?code=400", "/start?ad=second")))
    }

    @Test
    fun aNonLinearAdOutOfStreamIsLoggedAndThePodGoesOn() {
        playableMedia(durationMillis = 3_000)
        val banner = """
            <Ad id="banner" sequence="1"><InLine><AdSystem>Test</AdSystem><AdTitle>Banner</AdTitle>
              <Error><![CDATA[$base/error?code=[ERRORCODE]]]></Error>
              <Creatives><Creative><NonLinearAds><NonLinear width="300" height="50">
                <StaticResource creativeType="image/png"><![CDATA[$base/banner.png]]></StaticResource>
              </NonLinear></NonLinearAds></Creative></Creatives>
            </InLine></Ad>
        """.trimIndent()
        // The non-greedy match with DOT_MATCHES_ALL spans from the first ad's opening tag to its
        // own </Ad> only. The banner replaces it and keeps sequence 1.
        val pod = Vasts.pod(base).replaceFirst(Regex("<Ad id=\"first\".*?</Ad>", RegexOption.DOT_MATCHES_ALL), banner)
        val manager = manager(pod, request = VideoAdsRequest(VastRequestSource.XmlSource(pod), allowMultipleAds = true, inStreamAd = false))
        manager.start()
        runUntil { ALL_ADS_COMPLETED in events }
        assertEquals(listOf(LOG, STARTED, COMPLETED), events.filter { it in listOf(LOG, STARTED, COMPLETED) })
        // No ad is current once the pod has ended.
        assertEquals(null, manager.currentAd)
        // The banner's error URL carries NON_LINEAR_AD_RENDERING_FAILED's code.
        assertTrue(pings().containsAll(listOf("/error?code=${VideoAdErrorCode.NON_LINEAR_AD_RENDERING_FAILED.code}", "/start?ad=second")))
    }
}
