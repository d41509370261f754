package com.naver.ads.video.player

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.TextureView
import androidx.annotation.FloatRange
import com.naver.ads.NasLogger
import com.naver.ads.video.AudioFocusManager
import com.naver.ads.video.player.provider.VideoPlayerProvider

/**
 * Abstract video player. Instances are created by the first [VideoPlayerProvider].
 *
 * @param context Application-specific [Context].
 */
@Suppress("UNUSED")
public abstract class VideoPlayer(
    public val context: Context,
) {
    /**
     * Cached volume level.
     */
    public var cachedVolume: Float = 1f

    /**
     * Audio focus manager.
     */
    public abstract val audioFocusManager: AudioFocusManager?

    /**
     * Listener to listen to the [VideoPlayer].
     */
    public interface PlayerListener {
        public fun onPlaybackStateChanged(playbackState: PlaybackState)
        public fun onMuteChanged(muted: Boolean)
        public fun onPlayerError(error: Throwable)
        public fun onRenderedFirstFrame()
    }

    /**
     * Sets the [TextureView] for video rendering.
     *
     * @param textureView [TextureView] for rendering video
     */
    public abstract fun setVideoTextureView(textureView: TextureView)

    /**
     * Sets the maximum buffer period to keep behind the current play position.
     */
    @Deprecated(
        message = "This method is deprecated. Use setBufferDurationsMs() instead.",
        replaceWith = ReplaceWith("setBufferDurationsMs(BufferDurationsMs(backBufferDurationMillis = backBufferDurationMillis))"),
    )
    /**
     * Does nothing unless overridden.
     */
    public open fun setBackBufferDurationMillis(backBufferDurationMillis: Int) {
    }

    /**
     * Sets the buffer duration settings for the player.
     *
     * @param bufferDurationsMs The buffer duration configuration as a [BufferDurationsMs] instance.
     */
    public abstract fun setBufferDurationsMs(bufferDurationsMs: BufferDurationsMs)

    /**
     * Sets the video path for playing back a video.
     *
     * @param uri Media URI
     */
    public abstract fun setVideoPath(uri: String)

    /**
     * Sets the video URI for playing back a video.
     *
     * @param uri Media URI
     */
    public abstract fun setVideoPath(uri: Uri)

    /**
     * Sets the maximum bitrate for adaptive video playback.
     *
     * @param maxBitrateKbps The bitrate to be set, in kbps (kilobits per second), or [UNLIMITED_MAX_BITRATE_KBPS].
     */
    public abstract fun setMaxBitrateKbps(maxBitrateKbps: Int)

    public abstract fun getPlaybackState(): PlaybackState

    public abstract fun isPlaying(): Boolean

    /**
     * Plays the video.
     */
    public fun play() {
        // Focus is requested only for unmuted playback, so muted playback leaves other audio
        // undisturbed. It is requested before playInternal so focus is held when sound starts.
        if (!isMuted()) {
            audioFocusManager?.requestAudioFocus()
        }
        playInternal()
    }

    public abstract fun playInternal()

    /**
     * Pauses the video.
     */
    public fun pause() {
        // Focus is given up whenever playback halts, whether muted or not.
        audioFocusManager?.abandonAudioFocusIfHeld()
        pauseInternal()
    }

    public abstract fun pauseInternal()

    public abstract fun setPlayWhenReady(playWhenReady: Boolean)

    public abstract fun getPlayWhenReady(): Boolean

    /**
     * Stops the video.
     */
    public fun stop() {
        // Focus is given up before stopping, as in pause.
        audioFocusManager?.abandonAudioFocusIfHeld()
        stopInternal()
    }

    public abstract fun stopInternal()

    /**
     * Releases the [VideoPlayer].
     */
    public fun release() {
        // Focus is given up before the player releases its resources.
        audioFocusManager?.abandonAudioFocusIfHeld()
        releaseInternal()
    }

    public abstract fun releaseInternal()

    /**
     * Gets the duration of the video, in millisecond units.
     *
     * @return duration
     */
    public abstract fun getDuration(): Long

    /**
     * Gets the current position of the video, in millisecond units.
     *
     * @return current time
     */
    public abstract fun getCurrentPosition(): Long

    /**
     * Gets the estimated position of the video to which video data has been buffered, in millisecond units.
     *
     * @return buffered time
     */
    public abstract fun getBufferedPosition(): Long

    public abstract fun isLoading(): Boolean

    /**
     * Seeks to a position specified in milliseconds.
     *
     * @param positionMillis the time to seek to, in milliseconds
     */
    public abstract fun seekTo(positionMillis: Long)

    /**
     * Sets the mute state.
     *
     * @param mute Mute state
     */
    public fun mute(mute: Boolean) {
        // Focus changes only while playing. A mute toggle while paused leaves focus alone, and
        // play() requests it later if the player is unmuted.
        if (isPlaying()) {
            if (mute) {
                audioFocusManager?.abandonAudioFocusIfHeld()
            } else {
                audioFocusManager?.requestAudioFocus()
            }
        }
        muteInternal(mute)
    }

    public abstract fun muteInternal(mute: Boolean)

    /**
     * Retrieve mute status.
     */
    public abstract fun isMuted(): Boolean

    /**
     * Retrieves the player volume level, from 0 to 1.
     */
    @FloatRange(from = 0.0, to = 1.0)
    public abstract fun getVolume(): Float

    /**
     * Sets the player volume. Does nothing by default; mute is typically used to control the volume.
     */
    @Deprecated(
        message = "Typically mute is used to control the volume",
    )
    /**
     * Empty by default, so calling it has no effect unless a subclass overrides it.
     */
    public open fun setVolume(
        @FloatRange(from = 0.0, to = 1.0) volume: Float,
    ) {}

    /**
     * Check the listener is supported on the player implementation.
     *
     * @return true if supported, otherwise false
     */
    public abstract fun isOnRenderedFirstFrameSupported(): Boolean

    /**
     * Adds a listener to be notified of events.
     */
    public abstract fun addPlayerListener(listener: PlayerListener)

    /**
     * Removes a listener for events.
     */
    public abstract fun removePlayerListener(listener: PlayerListener)

    public companion object {
        private const val TAG = "VideoPlayer"

        // Lives on the companion, so one value is shared by every player in the process.
        @JvmStatic
        public var cacheEnabled: Boolean = true

        // Delegates to the first provider's cache manager, which may be null.
        @JvmStatic
        public val cacheManager: VideoCacheManager?
            get() = VideoCacheManager.instance
        // Sentinel for no bitrate cap; convertKbpsToBps maps it to Int.MAX_VALUE.
        public const val UNLIMITED_MAX_BITRATE_KBPS: Int = -1

        /**
         * Generates a [VideoPlayer] object.
         *
         * @param context [Context]
         * @return [VideoPlayer]
         */
        @JvmStatic
        public fun create(context: Context): VideoPlayer {
            // Always uses the first registered provider; its name is logged to show which
            // implementation was created.
            val provider = VideoPlayerProvider.first
            NasLogger.d(TAG, "creating player[${provider.name}]")
            return provider.create(context)
        }

        // Example: 2500 kbps gives 2,500,000 bps. -1 gives Int.MAX_VALUE.
        public fun convertKbpsToBps(kbps: Int): Int {
            if (kbps == UNLIMITED_MAX_BITRATE_KBPS) return Int.MAX_VALUE
            // Multiplying as Long avoids Int overflow. 3,000,000 kbps gives 3,000,000,000, which
            // is clamped to 2,147,483,647, and other negative inputs become 0.
            return (kbps * 1000L).coerceIn(0, Int.MAX_VALUE.toLong()).toInt()
        }

        public fun getCurrentOrMainLooper(): Looper {
            // myLooper is null on threads without a Looper, so the main looper is used instead.
            return Looper.myLooper() ?: Looper.getMainLooper()
        }
    }
}
