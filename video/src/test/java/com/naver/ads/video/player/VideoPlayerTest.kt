/*
 * Covers the player layer under the ad views. It checks which provider makes the player and how
 * the default player handles seeks, muting, release and reuse on the shadow media player. It also
 * checks how the audio focus manager asks for focus, gives it back and reports changes. The looper
 * is stepped by hand, so preparation delays and playback time pass only inside idleFor calls.
 */
package com.naver.ads.video.player

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.naver.ads.internal.video.DefaultVideoPlayer
import com.naver.ads.internal.video.DefaultVideoPlayerProvider
import com.naver.ads.video.AudioFocusManager
import com.naver.ads.video.player.provider.VideoPlayerProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * A provider whose create always throws; only its priority and ranking are used.
     */
    private class AppProvider(override val priority: Int) : VideoPlayerProvider {
        override val name = "app"
        override fun create(context: Context): VideoPlayer = throw UnsupportedOperationException()
        override fun getCacheManager(): VideoCacheManager? = null
    }

    @Test
    fun createGivesThePlayerOfTheHighestRankedRegisteredProvider() {
        assertTrue(VideoPlayerProvider.first is DefaultVideoPlayerProvider)
        assertTrue(VideoPlayer.create(context) is DefaultVideoPlayer)
        // An app's own provider ranks before the SDK's, then by priority.
        val ranked = sortedSetOf(VideoPlayerProvider.first, AppProvider(5), AppProvider(1))
        // The default provider sorts last with priority Int.MAX_VALUE, and the two app providers
        // sort by priority, 1 before 5.
        assertEquals(listOf(1, 5, Int.MAX_VALUE), ranked.map { it.priority })
    }

    @Test
    fun defaultPlayerPlaysWhenReadyKeepsAnEarlySeekAndIsUsableAfterRelease() {
        val uri = Uri.parse("http://127.0.0.1:1/media.mp4")
        // Ten seconds of media with a 200 ms preparation delay, so the 300 ms idle below lets it
        // prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(10_000, 200))
        val player = VideoPlayer.create(context)
        val states = mutableListOf<PlaybackState>()
        val mutes = mutableListOf<Boolean>()
        player.addPlayerListener(object : VideoPlayer.PlayerListener {
            override fun onPlaybackStateChanged(playbackState: PlaybackState) {
                states.add(playbackState)
            }

            override fun onMuteChanged(muted: Boolean) {
                mutes.add(muted)
            }

            override fun onPlayerError(error: Throwable) = throw AssertionError(error)

            override fun onRenderedFirstFrame() = Unit
        })

        // Both seeks come before any media is set. The later one, 3000, replaces the negative one,
        // and the player must keep it until it is prepared.
        player.seekTo(-1)
        player.seekTo(3_000)
        player.setPlayWhenReady(true)
        // Nothing plays yet, so other apps keep their sound.
        assertNull(shadowOf(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).lastAudioFocusRequest)
        // Muting before a source is set is reported once through onMuteChanged and leaves the
        // volume at zero.
        player.mute(true)
        player.setVideoPath(uri)
        assertTrue(player.isLoading())
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(listOf(PlaybackState.PREPARING, PlaybackState.PREPARED, PlaybackState.PLAYING), states)
        // At least 3000, since playback may already have moved past the kept seek.
        assertTrue(player.getCurrentPosition() >= 3_000)
        assertEquals(10_000L, player.getDuration())
        assertEquals(listOf(true), mutes)
        assertEquals(0f, player.getVolume())

        player.pause()
        // Release returns the player to IDLE, and the calls after it show that it can load and
        // play again.
        player.release()
        assertEquals(PlaybackState.IDLE, player.getPlaybackState())
        player.setVideoPath(uri)
        player.play()
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(PlaybackState.PLAYING, player.getPlaybackState())
        // Ten more seconds run the 10-second media to its end.
        looper.idleFor(Duration.ofMillis(10_000))
        assertEquals(PlaybackState.ENDED, states.last())
    }

    @Test
    fun audioFocusIsRequestedAndAbandonedAndItsLossOrRefusalTold() {
        val audioManager = shadowOf(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        val told = mutableListOf<String>()
        val manager = AudioFocusManager.create(context, Handler(Looper.getMainLooper()))
        // Before enable, a request is ignored and the audio manager records nothing.
        manager.requestAudioFocus()
        assertNull(audioManager.lastAudioFocusRequest)

        manager.enable(object : AudioFocusManager.AudioFocusChangeCallbacks {
            override fun onAudioFocusLoss() {
                told.add("loss")
            }

            override fun onAudioFocusNone() {
                told.add("none")
            }
        })
        manager.requestAudioFocus()
        val request = audioManager.lastAudioFocusRequest
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint)
        // The shadow's recorded request lets the test deliver a system focus loss through the
        // manager's own listener.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        // After a loss, focus is no longer held, so abandoning does nothing and no abandon is
        // recorded.
        manager.abandonAudioFocusIfHeld()
        assertFalse(audioManager.lastAbandonedAudioFocusRequest != null)

        manager.requestAudioFocus()
        manager.abandonAudioFocusIfHeld()
        assertTrue(audioManager.lastAbandonedAudioFocusRequest != null)

        audioManager.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        // A refused request is reported through onAudioFocusNone. The looper is idled before the
        // check so that any report posted to the handler has run.
        manager.requestAudioFocus()
        looper.idle()
        assertEquals(listOf("loss", "none"), told)
        manager.disable()
        assertNull(manager.audioFocusChangeCallbacks)
    }
}
