/*
 * Plays the inline ad with its companion turned into an HTML resource, placed in a 300×250 slot
 * beside the playback view. It checks that the companion becomes an end card after the video
 * completes. The end card holds back ALL_ADS_COMPLETED until its close button is clicked, and
 * after the click the slot container is emptied. The companion's creativeView tracker must be
 * pinged along the way.
 */
package com.naver.ads.video.player

import android.webkit.WebView
import android.widget.FrameLayout
import com.naver.ads.video.PlaybackFixture
import com.naver.ads.video.R
import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.Vasts
import com.naver.ads.webview.AdWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompanionEndCardTest : PlaybackFixture() {
    @Test
    fun anHtmlCompanionIsShownAsTheEndCardAfterTheAdAndItsCloseMovesOn() {
        playableMedia(durationMillis = 3_000)
        // The slot container is added as a sibling of playback, inside the FrameLayout that the
        // fixture set as the activity's content.
        val slotContainer = FrameLayout(activity).also { (playback.parent as FrameLayout).addView(it) }
        val slot = CompanionAdSlot.create(300, 250, slotContainer)
        // The text to replace must match inline's companion StaticResource exactly; otherwise the
        // document stays an image companion.
        val xml = Vasts.inline(base).replace(
            "<StaticResource creativeType=\"image/png\"><![CDATA[$base/companion.png]]></StaticResource>",
            "<HTMLResource><![CDATA[<div>End card</div>]]></HTMLResource>",
        )
        val manager = manager(xml, companionAdSlot = slot)
        manager.start()
        runUntil { VideoAdEventType.COMPLETED in events }
        val companionView = manager.currentCompanionAdControllerView!!
        // Walks down first children from the controller's child view until an AdWebView turns up.
        val webView = generateSequence(companionView.childView) { (it as? android.view.ViewGroup)?.getChildAt(0) }
            .filterIsInstance<AdWebView>().first()
        // The HTML is given to the web view through loadDataWithBaseURL, and the loaded data ends
        // with the companion markup.
        assertTrue(shadowOf(webView as WebView).lastLoadDataWithBaseURL.data.endsWith("<div>End card</div>"))
        // The test calls onPageFinished on the view's own client to mark the page as loaded.
        shadowOf(webView as WebView).webViewClient.onPageFinished(webView, "about:blank")
        runUntil { companionView.hasEndCard() }
        // The video has completed, yet the run is not finished while the end card is open.
        assertTrue(VideoAdEventType.ALL_ADS_COMPLETED !in events)

        companionView.findViewById<android.view.View>(R.id.close_companion_button).performClick()
        runUntil { VideoAdEventType.ALL_ADS_COMPLETED in events }
        assertEquals(0, slotContainer.childCount)
        assertTrue(pings().contains("/companionView"))
    }
}
