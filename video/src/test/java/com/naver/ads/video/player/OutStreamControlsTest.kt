/*
 * Drives one out-stream ad through the player controls and checks what each step leaves behind.
 * The controller plays an inline VAST document in the fixture's playback view. The test then
 * mutes, seeks, suspends and restores through it, checking the position and mute flag as it goes.
 * Next it sets a ratio, resize type and transform on the view and checks the sizes and the image
 * matrix. Last, it destroys the controller and checks that the overlay is emptied.
 */
package com.naver.ads.video.player

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import com.naver.ads.video.PlaybackFixture
import com.naver.ads.video.R
import com.naver.ads.video.VastRequestSource
import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.Vasts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutStreamControlsTest : PlaybackFixture() {
    @Test
    fun theOutStreamViewMutesSeeksSuspendsRestoresAndLaysOutItsVideo() {
        playableMedia(durationMillis = 30_000)
        val controller = OutStreamVideoPlayerController.create(activity, playback, null, { errors.add(it) }, { events.add(it.type) })
        controller.requestAndPlayAds(VideoAdsRequest(VastRequestSource.XmlSource(Vasts.inline(base)), inStreamAd = false))
        // Every later step needs a started ad, so the test waits for STARTED before touching any
        // control.
        runUntil { VideoAdEventType.STARTED in events }

        playback.mute(true)
        runUntil { VideoAdEventType.MUTED in events }
        assertTrue(playback.isMuted)
        assertTrue(playback.seekTo(12_000))
        runUntil { playback.adProgress.currentTimeMillis >= 12_000 }

        controller.suspend()
        runUntil { VideoAdEventType.PAUSED in events }
        assertFalse(playback.isEnded)
        controller.restore()
        // Waiting for exactly one RESUMED shows that restore resumes once. The checks after it
        // show that the 12-second position and the mute outlast the pause.
        runUntil { events.count { it == VideoAdEventType.RESUMED } == 1 }
        assertTrue(playback.adProgress.currentTimeMillis >= 12_000)
        assertTrue(playback.isMuted)

        // The video keeps its aspect ratio inside the view, and the cover follows its transform.
        val texture = playback.findViewById<ResizableTextureView>(R.id.texture_view)
        playback.setAspectRatio(1f)
        playback.setResizeType(ResizableTextureView.ResizeType.RESIZE_TYPE_FIT)
        runUntil { !texture.isLayoutRequested }
        // A 1:1 ratio fitted into the 640 by 360 view is limited by the height, which gives 360 by
        // 360.
        assertEquals(360 to 360, texture.width to texture.height)
        val transform = TransformOption(PointF(100f, 100f), PointF(10f, 0f), ResizableTextureView.AnchorType.CENTER)
        playback.setTransformOptions(transform)
        assertEquals(transform, playback.findViewById<TransformImageView>(R.id.thumbnail_view).transform)
        // A transform image made in code stretches its image over the view, then applies the transform.
        val image = TransformImageView(activity)
        image.setImageDrawable(BitmapDrawable(activity.resources, Bitmap.createBitmap(32, 36, Bitmap.Config.ARGB_8888)))
        image.layout(0, 0, 640, 360)
        image.transform = transform
        // The 32 by 36 bitmap is first stretched to 640 by 360. The asserted box is 100 by 100,
        // centered at (330, 180): the view's center (320, 180) moved 10 to the right, matching the
        // transform's two points.
        assertEquals(RectF(280f, 130f, 380f, 230f), RectF(0f, 0f, 32f, 36f).also { image.imageMatrix.mapRect(it) })

        controller.destroy()
        runUntil { true }
        val overlay = playback.findViewById<android.view.ViewGroup>(R.id.ad_overlay_view)
        assertEquals(0f, overlay.alpha)
        assertEquals(0, overlay.childCount)
        assertTrue(errors.toString(), errors.isEmpty())
    }
}
