/*
 * Plays a whole out-stream ad end to end against a local VAST server and a shadow media player,
 * then checks the event order and the tracking pings. The main looper is stepped by hand while the
 * controller fetches the ad, picks a media file, prepares it and plays it, so time passes only
 * when the test moves it.
 */
package com.naver.ads.video.player

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.widget.FrameLayout
import com.naver.ads.TestInitializer
import com.naver.ads.video.VastRequestSource
import com.naver.ads.video.VastServerFixture
import com.naver.ads.video.VideoAdError
import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.Vasts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OutStreamVideoPlayerControllerTest : VastServerFixture() {
    @Test
    fun playsAnAdFromVastXmlInTheOutStreamView() {
        TestInitializer.startSdk()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Only the best file under no bitrate limit can play.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(activity, Uri.parse("$base/media-3000.mp4")),
            ShadowMediaPlayer.MediaInfo(10_000, 100),
        )
        val playback = OutStreamVideoAdPlayback(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(playback, FrameLayout.LayoutParams(640, 360)) })
        val events = mutableListOf<VideoAdEventType>()
        val errors = mutableListOf<VideoAdError>()
        val controller = OutStreamVideoPlayerController.create(activity, playback, null, { errors.add(it) }, { events.add(it.type) })

        controller.requestAndPlayAds(VideoAdsRequest(VastRequestSource.XmlSource(Vasts.inline(base)), inStreamAd = false))
        val looper = shadowOf(Looper.getMainLooper())
        // 150 steps of 100 ms give up to 15 seconds of looper time, more than the 10-second ad.
        // The short sleep gives real time to other threads between steps.
        repeat(150) {
            if (VideoAdEventType.ALL_ADS_COMPLETED in events) return@repeat
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        assertTrue(errors.toString(), errors.isEmpty())
        // AD_PROGRESS is left out because it repeats all through playback. Every other event must
        // arrive in exactly this order.
        assertEquals(
            listOf(
                VideoAdEventType.AD_BUFFERING, VideoAdEventType.LOADED, VideoAdEventType.MEDIA_LOADED, VideoAdEventType.STARTED,
                VideoAdEventType.SKIPPABLE_STATE_CHANGED, VideoAdEventType.FIRST_QUARTILE, VideoAdEventType.MID_POINT,
                VideoAdEventType.THIRD_QUARTILE, VideoAdEventType.COMPLETED, VideoAdEventType.ALL_ADS_COMPLETED,
            ),
            events.filter { it != VideoAdEventType.AD_PROGRESS },
        )
        // Each ping arrived with its macros filled.
        val pings = generateSequence { if (server.isIdle()) null else server.take().pathAndQuery }.toList()
        // The server's recorded requests are drained until it is idle, and containsAll allows
        // extra pings in any order. The filled macros appear URL-encoded, as in the user agent and
        // the one-second progress offset.
        assertTrue(pings.toString(), pings.containsAll(listOf(
            "/impression?ad=ad-1&ua=test-agent%2F${activity.packageName}", "/creativeView", "/start?ad=ad-1", "/firstQuartile",
            "/midpoint", "/thirdQuartile", "/complete?ad=ad-1", "/viewable", "/progress?at=00%3A00%3A01.000",
        )))

    }
}
