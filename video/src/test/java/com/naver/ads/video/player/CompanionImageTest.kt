/*
 * Serves a real PNG as the companion image. It checks that the image fills a 300×250 slot that
 * allows only concurrent companions while the ad plays. A tap on the companion must both call the
 * slot's click listener once and start an activity for the companion click-through URL. The
 * companion view and click trackers must be pinged. GraphicsMode NATIVE lets Robolectric really
 * encode the bitmap, so the served bytes form a valid PNG.
 */
package com.naver.ads.video.player

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.FrameLayout
import com.naver.ads.video.PlaybackFixture
import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.Vasts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompanionImageTest : PlaybackFixture() {
    @Test
    fun anImageCompanionFillsItsSlotAlongsideTheAdAndReportsTaps() {
        // A 30×25 all-blue bitmap is compressed to PNG at quality 100. Putting it in files
        // replaces the empty body the server would give for /companion.png.
        files["/companion.png"] = ByteArrayOutputStream().also {
            Bitmap.createBitmap(30, 25, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        playableMedia()
        val slotContainer = FrameLayout(activity).also { (playback.parent as FrameLayout).addView(it) }
        val slot = CompanionAdSlot.create(300, 250, slotContainer, CompanionAdSlot.RenderingType.ALLOW_ONLY_CONCURRENT)
        var taps = 0
        slot.addClickListener(object : CompanionAdSlot.ClickListener {
            override fun onCompanionAdClick() {
                taps++
            }
        })
        val manager = manager(Vasts.inline(base), companionAdSlot = slot)
        manager.start()
        // Waits until both the video has started and the slot reports it is filled.
        runUntil { VideoAdEventType.STARTED in events && slot.isFilled() }

        val companionView = manager.currentCompanionAdControllerView!!
        assertTrue(companionView.childView is android.widget.ImageView)
        // The click goes to the controller view itself, which counts one tap and opens the
        // CompanionClickThrough URL.
        companionView.performClick()
        assertEquals(1, taps)
        // Robolectric records the started activity, and its data is the companion's click-through
        // URL.
        assertEquals("https://advertiser.example/companion", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(pings().containsAll(listOf("/companionView", "/companionClick")))
    }
}
