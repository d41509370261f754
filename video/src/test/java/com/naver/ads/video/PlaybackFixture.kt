/*
 * Gives tests a Robolectric activity holding a 640×360 out-stream playback view, built lazily on
 * first use, and drives loading and playback on the simulated main looper. A test first registers
 * fake media with playableMedia. It then calls manager, which loads the VAST, waits for a
 * VideoAdsManager and initializes it. After that, runUntil advances the clock until a condition
 * holds. events and errors gather everything the loader and manager report, and runUntil prints
 * them when it gives up. pings drains the server's recorded requests, so each call sees only those
 * made since the previous drain.
 */
package com.naver.ads.video

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.widget.FrameLayout
import com.naver.ads.TestInitializer
import com.naver.ads.video.player.CompanionAdSlot
import com.naver.ads.video.player.OutStreamVideoAdPlayback
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * An app's screen with an out-stream ad view whose media the phone can play, and the ad server.
 */
abstract class PlaybackFixture : VastServerFixture() {
    /**
     * The SDK is started inside this lazy block. Any test that touches activity or playback
     * therefore has it started before the first view is built.
     */
    protected val activity: Activity by lazy {
        TestInitializer.startSdk()
        Robolectric.buildActivity(Activity::class.java).setup().get()
    }
    /**
     * The playback view gets a FrameLayout parent with fixed 640×360 layout params. The companion
     * tests rely on that parent to add their slot container beside it.
     */
    protected val playback: OutStreamVideoAdPlayback by lazy {
        OutStreamVideoAdPlayback(activity).also {
            activity.setContentView(FrameLayout(activity).apply { addView(it, FrameLayout.LayoutParams(640, 360)) })
        }
    }
    protected val events = mutableListOf<VideoAdEventType>()
    protected val errors = mutableListOf<VideoAdError>()

    /**
     * Registers a duration and a preparation delay with Robolectric's ShadowMediaPlayer for the
     * server URL of path, so the player can open it. A URL that was never registered cannot be
     * opened, which one pod test uses on purpose. The default path is the 3000 kbps file of
     * Vasts.inline.
     */
    protected fun playableMedia(path: String = "/media-3000.mp4", durationMillis: Int = 10_000, preparationMillis: Int = 100) {
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(activity, Uri.parse(server.url(path))),
            ShadowMediaPlayer.MediaInfo(durationMillis, preparationMillis),
        )
    }

    /** Loads [xml] and gives the manager, initialized and listened to. */
    protected fun manager(
        xml: String,
        options: VideoAdsRenderingOptions = VideoAdsRenderingOptions(),
        companionAdSlot: CompanionAdSlot? = null,
        request: VideoAdsRequest = VideoAdsRequest(VastRequestSource.XmlSource(xml), inStreamAd = false),
    ): VideoAdsManager {
        val loader = VideoAdsLoader.create(activity, playback.getAdDisplayContainer(companionAdSlot))
        var loaded: VideoAdsManager? = null
        loader.addAdsLoadedListener { loaded = it }
        loader.addAdErrorListener { errors.add(it) }
        playback.initialize(request)
        loader.requestAds(request)
        // loaded is set only from the listener, after the looper has run. If the load fails,
        // loaded stays null and runUntil throws with the collected errors.
        runUntil { loaded != null }
        return loaded!!.apply {
            // The listeners are attached before initialize, so whatever initialization reports
            // reaches events and errors.
            addAdEventListener { events.add(it.type) }
            addAdErrorListener { errors.add(it) }
            initialize(options)
        }
    }

    /** Lets the phone's clock run, in 100 ms steps, until [done] or 15 s. */
    protected fun runUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        // 150 rounds of 100 ms make the 15 s limit. Each round runs the tasks due now, checks
        // done, and then moves the clock forward. The short real sleep lets network and parsing
        // threads make progress between rounds.
        repeat(150) {
            looper.idle()
            if (done()) return
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        throw AssertionError("Not done. events: $events, errors: $errors")
    }

    /**
     * take removes each recorded request, so the list holds only the requests not yet consumed,
     * read until server.isIdle() is true.
     */
    protected fun pings(): List<String> = generateSequence { if (server.isIdle()) null else server.take().pathAndQuery }.toList()
}
