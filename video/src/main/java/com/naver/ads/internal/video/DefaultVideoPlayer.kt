package com.naver.ads.internal.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.view.Surface
import android.view.TextureView
import com.naver.ads.video.AudioFocusManager
import com.naver.ads.video.player.BufferDurationsMs
import com.naver.ads.video.player.PlaybackState
import com.naver.ads.video.player.VideoPlayer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The player on Android's MediaPlayer. A source set with setVideoPath is prepared in the
 * background and plays as soon as it is ready when playWhenReady is set; a seek asked for before
 * that, and playWhenReady itself, are kept until then. It plays without a surface too, and a new
 * source makes it usable again after release.
 */
internal class DefaultVideoPlayer(context: Context) : VideoPlayer(context) {
    private val listeners = CopyOnWriteArrayList<PlayerListener>()
    private var mediaPlayer: MediaPlayer? = null
    private var playbackState = PlaybackState.IDLE
    private var playWhenReady = false
    private var pendingSeekMillis = -1L
    private var muted = false
    private var bufferedPercent = 0
    private var surface: Surface? = null
    private val handler = Handler(getCurrentOrMainLooper())

    override val audioFocusManager: AudioFocusManager =
        AndroidAudioFocusManager(context, handler).apply {
            // Playback pauses when another app takes the sound, or it is not given.
            enable(object : AudioFocusManager.AudioFocusChangeCallbacks {
                override fun onAudioFocusLoss() = pause()

                override fun onAudioFocusNone() = pause()
            })
        }

    private val isPrepared: Boolean
        get() = mediaPlayer != null && PlaybackState.isInPlaybackState(playbackState)

    override fun setVideoTextureView(textureView: TextureView) {
        textureView.surfaceTexture?.let(::attachSurface)
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) =
                attachSurface(surfaceTexture)

            override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) = Unit

            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                mediaPlayer?.setSurface(null)
                surface?.release()
                surface = null
                return true
            }

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) = Unit
        }
    }

    private fun attachSurface(surfaceTexture: SurfaceTexture) {
        surface?.release()
        surface = Surface(surfaceTexture).also { mediaPlayer?.setSurface(it) }
    }

    // MediaPlayer sizes its own buffers.
    override fun setBufferDurationsMs(bufferDurationsMs: BufferDurationsMs) = Unit

    override fun setVideoPath(uri: String) {
        setVideoPath(Uri.parse(uri))
    }

    override fun setVideoPath(uri: Uri) {
        releasePlayer()
        bufferedPercent = 0
        mediaPlayer = MediaPlayer().apply {
            surface?.let(::setSurface)
            applyVolume(this)
            setOnPreparedListener { onPrepared() }
            setOnCompletionListener { changeState(PlaybackState.ENDED) }
            setOnBufferingUpdateListener { _, percent -> bufferedPercent = percent }
            setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    listeners.forEach { it.onRenderedFirstFrame() }
                }
                false
            }
            setOnErrorListener { _, what, extra ->
                listeners.forEach { it.onPlayerError(IllegalStateException("MediaPlayer error: what=$what, extra=$extra")) }
                true
            }
        }
        changeState(PlaybackState.PREPARING)
        try {
            mediaPlayer?.setDataSource(context, uri)
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            // Told after this call returns, as MediaPlayer's own errors are, so that the caller
            // has finished loading before it hears of the failure.
            handler.post { listeners.forEach { it.onPlayerError(e) } }
        }
    }

    private fun onPrepared() {
        changeState(PlaybackState.PREPARED)
        if (pendingSeekMillis >= 0) {
            mediaPlayer?.seekTo(pendingSeekMillis.toInt())
            pendingSeekMillis = -1L
        }
        if (playWhenReady) {
            play()
        }
    }

    // MediaPlayer picks no bitrate of its own.
    override fun setMaxBitrateKbps(maxBitrateKbps: Int) = Unit

    override fun getPlaybackState(): PlaybackState = playbackState

    override fun isPlaying(): Boolean = playbackState == PlaybackState.PLAYING

    override fun playInternal() {
        playWhenReady = true
        if (isPrepared && !isPlaying()) {
            mediaPlayer?.start()
            changeState(PlaybackState.PLAYING)
        }
    }

    override fun pauseInternal() {
        playWhenReady = false
        if (isPlaying()) {
            mediaPlayer?.pause()
            changeState(PlaybackState.PAUSED)
        }
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        // Before the source is prepared only the flag is kept: onPrepared plays, and audio focus
        // is asked for then.
        when {
            !playWhenReady -> pause()
            isPrepared -> play()
            else -> this.playWhenReady = true
        }
    }

    override fun getPlayWhenReady(): Boolean = playWhenReady

    override fun stopInternal() {
        playWhenReady = false
        releasePlayer()
    }

    override fun releaseInternal() {
        releasePlayer()
    }

    private fun releasePlayer() {
        mediaPlayer?.release()
        mediaPlayer = null
        changeState(PlaybackState.IDLE)
    }

    override fun getDuration(): Long = if (isPrepared) mediaPlayer?.duration?.toLong() ?: 0L else 0L

    override fun getCurrentPosition(): Long =
        if (isPrepared) mediaPlayer?.currentPosition?.toLong() ?: 0L else pendingSeekMillis.coerceAtLeast(0L)

    override fun getBufferedPosition(): Long = getDuration() * bufferedPercent / 100

    override fun isLoading(): Boolean = playbackState == PlaybackState.PREPARING

    override fun seekTo(positionMillis: Long) {
        // A negative position means none is known yet.
        if (positionMillis < 0) {
            return
        }
        if (isPrepared) {
            mediaPlayer?.seekTo(positionMillis.toInt())
        } else {
            pendingSeekMillis = positionMillis
        }
    }

    override fun muteInternal(mute: Boolean) {
        val changed = muted != mute
        muted = mute
        mediaPlayer?.let(::applyVolume)
        if (changed) {
            listeners.forEach { it.onMuteChanged(mute) }
        }
    }

    private fun applyVolume(player: MediaPlayer) {
        val volume = if (muted) 0f else cachedVolume
        player.setVolume(volume, volume)
    }

    override fun isMuted(): Boolean = muted

    override fun getVolume(): Float = if (muted) 0f else cachedVolume

    override fun isOnRenderedFirstFrameSupported(): Boolean = true

    override fun addPlayerListener(listener: PlayerListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removePlayerListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    private fun changeState(state: PlaybackState) {
        if (playbackState != state) {
            playbackState = state
            listeners.forEach { it.onPlaybackStateChanged(state) }
        }
    }
}
