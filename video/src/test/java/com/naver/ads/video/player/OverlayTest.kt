/*
 * Checks the overlay in two ways. First come the default controls of a started ad: each button's
 * click must become its event and a tracking ping, and the call to action must also start an
 * activity. Second comes nesting: two small UiElement subclasses are stacked to show two things.
 * Updates travel down through groups and plain layouts to an element. Events dispatched anywhere
 * inside reach the outermost group's listener, but only while the inner group stays attached.
 */
package com.naver.ads.video.player

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.naver.ads.video.PlaybackFixture
import com.naver.ads.video.R
import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.VideoAdEventType.AD_CLICKED
import com.naver.ads.video.VideoAdEventType.AD_CLOSE_REQUESTED
import com.naver.ads.video.VideoAdEventType.MUTED
import com.naver.ads.video.VideoAdEventType.MUTE_CLICKED
import com.naver.ads.video.VideoAdEventType.PAUSE_CLICKED
import com.naver.ads.video.VideoAdEventType.RESUME_CLICKED
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.Vasts
import com.naver.ads.video.vast.ResolvedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OverlayTest : PlaybackFixture() {
    @Test
    fun defaultOverlayButtonsSendTheirEventsAndPings() {
        playableMedia(durationMillis = 30_000)
        val manager = manager(Vasts.inline(base))
        manager.start()
        runUntil { VideoAdEventType.STARTED in events }
        // The non-null assertion relies on the wait above for a started ad.
        val overlay = manager.currentAdControllerView!!
        val click = { id: Int -> overlay.findViewById<View>(id).performClick() }

        // Two clicks on the same button toggle it: the first pauses, the second resumes.
        click(R.id.playback_control_button)
        click(R.id.playback_control_button)
        click(R.id.mute_control_button)
        runUntil { MUTED in events }
        assertTrue(overlay.findViewById<View>(R.id.mute_control_button).isSelected)
        click(R.id.cta_button)
        click(R.id.close_button)

        // Filtering to these six types keeps progress and state events out. The list then checks
        // both which clicks were reported and their order.
        assertEquals(
            listOf(PAUSE_CLICKED, RESUME_CLICKED, MUTE_CLICKED, MUTED, AD_CLICKED, AD_CLOSE_REQUESTED),
            events.filter { it in listOf(PAUSE_CLICKED, RESUME_CLICKED, MUTE_CLICKED, MUTED, AD_CLICKED, AD_CLOSE_REQUESTED) },
        )
        assertEquals("https://advertiser.example/landing", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(pings().containsAll(listOf("/pause", "/resume", "/mute", "/click")))
    }

    /**
     * Counts update calls, so the test can see that one update from the outer group reaches it
     * through the inner group and a plain frame.
     */
    private class Element(context: Context) : View(context), UiElementView<ResolvedAd> {
        override val uiElementViewManager = com.naver.ads.internal.video.DispatchableBase()
        var updates = 0

        override fun update(state: VideoAdState, progressUpdate: VideoProgressUpdate, muted: Boolean) {
            updates++
        }

        override fun initialize(trackingProvider: ResolvedAd, adsRequest: VideoAdsRequest, adsRenderingOptions: VideoAdsRenderingOptions) = Unit
    }

    /**
     * Does nothing on update or initialize, so only the base class's passing of updates and events
     * is under test.
     */
    private class Group(context: Context) : UiElementViewGroup<ResolvedAd>(context) {
        override fun internalUpdate(state: VideoAdState, adProgress: VideoProgressUpdate, muted: Boolean) = Unit

        override fun initialize(trackingProvider: ResolvedAd, adsRequest: VideoAdsRequest, adsRenderingOptions: VideoAdsRenderingOptions) = Unit
    }

    @Test
    fun nestedElementsReceiveUpdatesAndTheirEventsReachTheOuterListener() {
        val context = RuntimeEnvironment.getApplication()
        val outer = Group(context)
        val inner = Group(context)
        val element = Element(context)
        inner.addView(FrameLayout(context).apply { addView(element) })
        outer.addView(inner)
        val received = mutableListOf<VastEventProvider>()
        outer.setEventListener { received.add(it) }

        element.dispatchEvent(PlayerEvent.Rewind)
        inner.dispatchEvent(PlayerEvent.Skip)
        // NOT_READY progress is enough here, since neither subclass reads it.
        outer.update(VideoAdState.STATE_PLAYING, VideoProgressUpdate.NOT_READY, false)

        assertEquals(listOf<VastEventProvider>(PlayerEvent.Rewind, PlayerEvent.Skip), received)
        assertEquals(1, element.updates)
        // lastState is the state the outer group kept from its latest update.
        assertEquals(VideoAdState.STATE_PLAYING, outer.lastState)

        // A removed group no longer passes its events to the outer one.
        outer.removeView(inner)
        inner.dispatchEvent(PlayerEvent.Skip)
        assertEquals(listOf<VastEventProvider>(PlayerEvent.Rewind, PlayerEvent.Skip), received)
    }
}
