/*
 * Checks three things about a loader. Every ads-loaded listener gets its own manager. A second
 * requestAds on the same loader is reported as FAILED_TO_REQUEST_ADS. After release, the loader
 * can be used again for a URL request that goes through the wrapper. The container wraps a fresh
 * FrameLayout but reuses the playback view's ad player.
 */
package com.naver.ads.video

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import com.naver.ads.video.player.VideoAdDisplayContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoAdsLoaderTest : PlaybackFixture() {
    @Test
    fun eachListenerGetsAManagerOverTheResolvedAdsFromXmlOrUrlAndASecondRequestFails() {
        val context = RuntimeEnvironment.getApplication()
        // Ads render into this new FrameLayout, not into playback, while the player comes from
        // playback's container.
        val container = VideoAdDisplayContainer(FrameLayout(context), playback.getAdDisplayContainer().adPlayer)
        val loader = VideoAdsLoader.create(context, container)
        val managers = mutableListOf<VideoAdsManager>()
        loader.addAdsLoadedListener { managers.add(it) }
        loader.addAdsLoadedListener { managers.add(it) }
        loader.addAdErrorListener { errors.add(it) }

        val xml = VideoAdsRequest(VastRequestSource.XmlSource(Vasts.inline(base)), inStreamAd = false)
        loader.requestAds(xml)
        loader.requestAds(xml)
        // The first request yields two managers, one per listener. The second request adds only
        // the error.
        runUntil { managers.size == 2 }
        assertNotSame(managers[0], managers[1])
        assertEquals(listOf(VideoAdErrorCode.FAILED_TO_REQUEST_ADS), errors.map { it.errorCode })

        // Each manager plays the ads on its own.
        managers.forEach { it.initialize(VideoAdsRenderingOptions()) }
        // Both managers must reach ad-1 before the test goes on.
        runUntil { managers.all { it.currentAd?.id == "ad-1" } }

        // After release, a new listener is attached, and managers was cleared so the count starts
        // again at zero.
        loader.release()
        managers.clear()
        loader.addAdsLoadedListener { managers.add(it) }
        loader.requestAds(VideoAdsRequest(VastRequestSource.UriSource(Uri.parse(server.url("/wrapper.xml"))), inStreamAd = false))
        runUntil { managers.size == 1 }
        managers.single().initialize(VideoAdsRenderingOptions())
        runUntil { managers.single().currentAd != null }
        assertEquals("ad-1", managers.single().currentAd?.id)
        // The first child of the container's ad view is visible once the resolved ad is current.
        assertEquals(View.VISIBLE, container.adContainer.getChildAt(0).visibility)
    }
}
