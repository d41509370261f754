/*
 * Checks in-stream scheduling end to end on Robolectric. VAST is parsed into pre-, mid- and
 * post-roll ads, and a VideoAdsManager runs them against a stub player. The test moves the content
 * position and fires player callbacks while it advances the main looper by hand. Each step asserts
 * which media the player was asked to load, and at the end the test asserts which content pause,
 * resume and completion events came out.
 */
package com.naver.ads.video

import android.os.Looper
import android.widget.FrameLayout
import com.naver.ads.internal.video.DefaultVastParser
import com.naver.ads.video.VideoAdEventType.ALL_ADS_COMPLETED
import com.naver.ads.video.VideoAdEventType.CONTENT_PAUSE_REQUESTED
import com.naver.ads.video.VideoAdEventType.CONTENT_RESUME_REQUESTED
import com.naver.ads.video.player.ContentProgressProvider
import com.naver.ads.video.player.VideoAdDisplayContainer
import com.naver.ads.video.player.VideoAdPlayer
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedAdMediaInfo
import com.naver.ads.video.vast.ResolvedAdPodInfo
import com.naver.ads.video.vast.ResolvedVast
import kotlinx.parcelize.Parcelize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InStreamSchedulingTest {
    /** The app's content, played to [position]. */
    @Parcelize
    class Content : ContentProgressProvider {
        /**
         * Sixty seconds of content; the position is whatever the test last set.
         */
        override fun getContentProgress() = VideoProgressUpdate(position, 0, 60_000)

        companion object {
            // Kept in the companion, not the instance, so a value set here reaches whichever
            // Content the manager reads, even one rebuilt from a parcel.
            var position = 0L
        }
    }

    /** The app's player, which plays the content and the ads it is given. */
    private class AppPlayer : VideoAdPlayer {
        val listeners = mutableSetOf<VideoAdPlayer.VideoAdPlayerListener>()
        /**
         * Every loadAd in order; last() is the ad currently playing, which endAd reports as ended.
         */
        val loaded = mutableListOf<ResolvedAdMediaInfo>()

        override fun getAdProgress() = VideoProgressUpdate.NOT_READY
        override fun getVolume() = 100
        override fun addListener(listener: VideoAdPlayer.VideoAdPlayerListener) {
            listeners.add(listener)
        }

        override fun removeListener(listener: VideoAdPlayer.VideoAdPlayerListener) {
            listeners.remove(listener)
        }

        override fun loadAd(adMediaInfo: ResolvedAdMediaInfo, adPodInfo: ResolvedAdPodInfo) {
            loaded.add(adMediaInfo)
        }

        override fun pauseAd(adMediaInfo: ResolvedAdMediaInfo) = Unit
        override fun playAd(adMediaInfo: ResolvedAdMediaInfo) = Unit
        override fun stopAd(adMediaInfo: ResolvedAdMediaInfo) = Unit
        override fun seekTo(adMediaInfo: ResolvedAdMediaInfo, positionMillis: Long) = Unit
        override fun release() = Unit
        override fun mute(mute: Boolean) = Unit
        override fun isMuted() = false
        override fun isEnded() = false
    }

    /**
     * The offset tells the parser where the ads play: 0 before the content, 5,000 ms into it, and
     * -1 after it ends, as the first test asserts. get fails after ten seconds rather than
     * hanging.
     */
    private fun ads(id: String, offsetMillis: Long) = CompletableFuture.supplyAsync {
        val xml = Vasts.inline("http://127.0.0.1:1/$id")
        DefaultVastParser(offsetMillis).parseAsync(VastRequestSource.XmlSource(xml), VideoAdsRequest(VastRequestSource.XmlSource(xml)))
    }.get(10, TimeUnit.SECONDS).resolvedAds

    private val player = AppPlayer()
    private val events = mutableListOf<VideoAdEventType>()
    private val looper = shadowOf(Looper.getMainLooper())

    /** Starts the in-stream [ads] at the content's start, listening for the content's requests. */
    private fun start(ads: List<ResolvedAd>) {
        // Reset because the companion value outlives each test.
        Content.position = 0
        val request = VideoAdsRequest(VastRequestSource.XmlSource(""), inStreamAd = true, contentProgressProvider = Content())
        val manager = VideoAdsManager.create(
            RuntimeEnvironment.getApplication(), request, ResolvedVast(ads, emptyList(), "4.1"),
            VideoAdDisplayContainer(FrameLayout(RuntimeEnvironment.getApplication()), player),
        )
        // Records only the three events that mark content pauses, content resumes and the end.
        manager.addAdEventListener { if (it.type in listOf(CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED)) events.add(it.type) }
        manager.initialize(VideoAdsRenderingOptions())
        manager.start()
        // Runs the main-looper tasks due within 300 ms of simulated time, which is long enough for
        // the start to load the pre-roll.
        looper.idleFor(Duration.ofMillis(300))
    }

    /**
     * Iterates a copy because listeners may remove themselves while handling onEnded.
     */
    private fun endAd() = player.listeners.toList().forEach { listener ->
        listener.onEnded(player.loaded.last())
    }.also { looper.idleFor(Duration.ofMillis(300)) }

    @Test
    fun preMidAndPostRollsStartAtTheirOffsets() {
        start(ads("pre", 0) + ads("mid", 5_000) + ads("post", -1))
        // Only the pre-roll is loaded right after start.
        assertEquals(listOf("http://127.0.0.1:1/pre/media-3000.mp4"), player.loaded.map { it.mediaUrl })
        endAd()

        // The mid-roll waits for its offset in the content.
        Content.position = 4_000
        looper.idleFor(Duration.ofMillis(300))
        // At 4,000 ms, before the 5,000 ms offset, nothing new loads.
        assertEquals(1, player.loaded.size)
        Content.position = 5_200
        looper.idleFor(Duration.ofMillis(300))
        assertEquals("http://127.0.0.1:1/mid/media-3000.mp4", player.loaded.last().mediaUrl)
        endAd()

        // The post-roll waits for the content's end.
        Content.position = 59_000
        looper.idleFor(Duration.ofMillis(300))
        // Near the end but not complete, so the post-roll still waits.
        assertEquals(2, player.loaded.size)
        // Only the content-complete callback releases the post-roll.
        player.listeners.toList().forEach { it.onContentComplete() }
        looper.idleFor(Duration.ofMillis(300))
        assertEquals("http://127.0.0.1:1/post/media-3000.mp4", player.loaded.last().mediaUrl)
        endAd()

        // Each break pauses the content; the pre-roll and mid-roll resume it afterwards, while
        // after the post-roll only ALL_ADS_COMPLETED comes.
        assertEquals(
            listOf(
                CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED,
                CONTENT_PAUSE_REQUESTED, ALL_ADS_COMPLETED,
            ),
            events,
        )
    }

    @Test
    fun theContentResumesOnceAfterTheLastBreakAlsoWhenItsAdFails() {
        start(ads("pre", 0) + ads("mid", 5_000))
        endAd()
        Content.position = 5_200
        looper.idleFor(Duration.ofMillis(300))
        // The mid-roll fails instead of ending, yet the break still closes as an ended one would.
        player.listeners.toList().forEach { it.onError(player.loaded.last(), VideoAdPlayError(VideoAdErrorCode.VIDEO_PLAY_ERROR, "Unplayable.")) }
        looper.idleFor(Duration.ofMillis(300))

        // With no post-roll, the content resumes once after the failed mid-roll, and only then
        // does ALL_ADS_COMPLETED come.
        assertEquals(
            listOf(CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED),
            events,
        )
    }
}
