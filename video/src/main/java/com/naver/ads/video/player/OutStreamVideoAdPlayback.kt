/*
 * Hosts an out-stream video ad in a FrameLayout. It inflates a texture view, a thumbnail, a
 * buffering spinner, a dim layer and an ad overlay, drives a VideoPlayer, and hands an ads manager
 * a VideoAdPlayer through getAdDisplayContainer. Player callbacks go through playerListener, which
 * moves adState, picks the cover to show and forwards events to the registered
 * VideoAdPlayerListeners. The cached fields _playWhenReady, _muted and _adProgress carry state
 * from initialize or suspend into loadAd and restore, so initialize has to run before media is
 * loaded and suspend before restore.
 */
package com.naver.ads.video.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.annotation.VisibleForTesting
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.naver.ads.NasLogger
import com.naver.ads.internal.video.DefaultVideoPlayer
import com.naver.ads.util.MeasureUtils
import com.naver.ads.video.AudioFocusManager
import com.naver.ads.video.R
import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.VideoAdPlayError
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoAdsManager
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.player.VideoAdPlayer.VideoAdPlayerListener
import com.naver.ads.video.player.VideoPlayer.PlayerListener
import com.naver.ads.video.vast.ResolvedAdMediaInfo
import com.naver.ads.video.vast.ResolvedAdPodInfo

class OutStreamVideoAdPlayback @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created in init and bound to textureView; every playback call from adPlayer and the public
     * methods goes through it.
     */
    private val player: VideoPlayer

    @VisibleForTesting
    internal val textureView: ResizableTextureView

    @VisibleForTesting
    internal val bufferingView: ProgressBar

    @VisibleForTesting
    internal val thumbnailView: TransformImageView

    private val dimmedView: View
    private val adOverlayView: ViewGroup
    /**
     * Built in init and given out by getAdDisplayContainer; its calls change the same adState and
     * cached progress that the public methods use.
     */
    private val adPlayer: VideoAdPlayer

    /**
     * Set by loadAd and cleared by destroy. While it is null, playerListener forwards no events,
     * seekTo returns false and adProgress returns the cached value.
     */
    private var adMediaInfo: ResolvedAdMediaInfo? = null

    private var _playWhenReady = false

    val playWhenReady: Boolean
        get() {
            // Reading this property also refreshes the cache, so a later loadAd reuses the last
            // value seen from the player.
            _playWhenReady = player.getPlayWhenReady()
            return _playWhenReady
        }

    private var _adProgress: VideoProgressUpdate = VideoProgressUpdate.NOT_READY

    val adProgress: VideoProgressUpdate
        get() {
            // Before media is loaded, this returns the cached value, which may be the position
            // passed to initialize; loadAd then seeks to it.
            if (adMediaInfo != null) {
                _adProgress = VideoProgressUpdate(
                    currentTimeMillis = player.getCurrentPosition(),
                    durationTimeMillis = player.getDuration(),
                    bufferedTimeMillis = player.getBufferedPosition()
                )
            }
            return _adProgress
        }

    private var _muted = false

    val isMuted: Boolean
        get() {
            _muted = player.isMuted()
            return _muted
        }

    private var adState = VideoAdState.STATE_NONE

    private var coverOption: CoverOption = CoverOption.NoneVisible

    /**
     * Copy-on-write lets a listener add or remove listeners while forEach is dispatching, without
     * a concurrent-modification failure.
     */
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<VideoAdPlayerListener>()

    private val playerListener = object : PlayerListener {

        override fun onPlaybackStateChanged(playbackState: PlaybackState) {
            adMediaInfo?.let {
                when (playbackState) {
                    PlaybackState.PREPARING -> {
                        // Reset so the cover stays up until the new source renders its first
                        // frame.
                        isFirstFrameRendered = false
                        setCoverState(CoverState.THUMBNAIL_OR_BUFFERING)
                        listeners.forEach { listener -> listener.onBuffering(it) }
                    }

                    PlaybackState.PREPARED -> {
                        val adProgress = adProgress
                        // Restarting an ended ad: at 3000 ms of a 15000 ms ad, 3000 <= 14000, so
                        // the state drops to NONE and the next PLAYING reports onPlay. At 14500 ms
                        // the ended state is kept. Here adProgress reads the live player, because
                        // adMediaInfo is set.
                        if (isEnded && adProgress.currentTimeMillis <= adProgress.durationTimeMillis - 1000) {
                            adState = VideoAdState.STATE_NONE
                        }
                        // While the ad is still ended, the cover chosen at ENDED is left as it is.
                        if (!isEnded) {
                            setCoverState(CoverState.THUMBNAIL_ONLY)
                        }
                        listeners.forEach { listener -> listener.onPrepared(it) }
                    }

                    PlaybackState.PLAYING -> {
                        val previousAdState = adState
                        adState = VideoAdState.STATE_PLAYING
                        // When the player can report first frames and none has rendered yet, the
                        // cover stays; onRenderedFirstFrame removes it later.
                        if (isFrameReadyAndPlaying) {
                            setCoverState(CoverState.NONE)
                        }
                        // The state before PLAYING picks the callback: coming from PAUSED reports
                        // onResume, and any other state reports onPlay, including a repeated
                        // PLAYING.
                        when (previousAdState) {
                            VideoAdState.STATE_NONE, VideoAdState.STATE_PLAYING, VideoAdState.STATE_ENDED ->
                                listeners.forEach { listener -> listener.onPlay(it) }

                            VideoAdState.STATE_PAUSED ->
                                listeners.forEach { listener -> listener.onResume(it) }

                            else -> {}
                        }
                    }

                    PlaybackState.PAUSED -> {
                        // onPause fires only when leaving PLAYING, so a pause during preparation
                        // or after the end reports nothing.
                        if (adState == VideoAdState.STATE_PLAYING) {
                            adState = VideoAdState.STATE_PAUSED
                            listeners.forEach { listener -> listener.onPause(it) }
                        }
                    }

                    PlaybackState.ENDED -> {
                        adState = VideoAdState.STATE_ENDED
                        setCoverState(CoverState.THUMBNAIL_ONLY)
                        listeners.forEach { listener -> listener.onEnded(it) }
                        // Reset after the listeners are notified, so a later loadAd or restore
                        // seeks from the NOT_READY position rather than the end.
                        _adProgress = VideoProgressUpdate.NOT_READY
                    }

                    else -> {}
                }
            }
        }

        override fun onMuteChanged(muted: Boolean) {
            // Cached so that loadAd, restore and the isMuted getter keep the mute state the player
            // reported.
            _muted = muted
            adMediaInfo?.let { adMediaInfo ->
                listeners.forEach { listener -> listener.onMuteChanged(adMediaInfo, muted) }
            }
        }

        // Each player failure reaches every listener as VIDEO_PLAY_ERROR, with the original
        // throwable as its cause.
        override fun onPlayerError(error: Throwable) {
            adMediaInfo?.let { adMediaInfo ->
                listeners.forEach { listener ->
                    listener.onError(
                        adMediaInfo,
                        VideoAdPlayError(VideoAdErrorCode.VIDEO_PLAY_ERROR, cause = error)
                    )
                }
            }
        }

        override fun onRenderedFirstFrame() {
            isFirstFrameRendered = true
            if (isFrameReadyAndPlaying) {
                setCoverState(CoverState.NONE)
            }
        }
    }

    @VisibleForTesting
    internal var isFirstFrameRendered = false

    /**
     * Gates removal of the cover. It is true while playing, and either the player cannot report
     * first frames or one has already been rendered.
     */
    @VisibleForTesting
    internal val isFrameReadyAndPlaying: Boolean
        get() = adState == VideoAdState.STATE_PLAYING && (!player.isOnRenderedFirstFrameSupported() || isFirstFrameRendered)

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.naver__ads__outstream_video_ad_playback, this)
        setBackgroundColor(Color.BLACK)
        contentDescription = resources.getString(R.string.naver__ads__player_video_ad_description)

        textureView = findViewById(R.id.texture_view)
        bufferingView = findViewById(R.id.buffering_view)
        thumbnailView = findViewById(R.id.thumbnail_view)

        // The player needs textureView, so it is created after the views are found.
        player = VideoPlayer.create(context)
        player.setVideoTextureView(textureView)

        dimmedView = findViewById(R.id.dimmed_view)

        adOverlayView = findViewById(R.id.ad_overlay_view)

        adPlayer = object : VideoAdPlayer {
            override fun getAdProgress(): VideoProgressUpdate = this@OutStreamVideoAdPlayback.adProgress

            override fun addListener(listener: VideoAdPlayerListener) {
                listeners.add(listener)
            }

            override fun removeListener(listener: VideoAdPlayerListener) {
                listeners.remove(listener)
            }

            override fun loadAd(adMediaInfo: ResolvedAdMediaInfo, adPodInfo: ResolvedAdPodInfo) {
                this@OutStreamVideoAdPlayback.adMediaInfo = adMediaInfo
                // Reapplies the cached state from initialize or suspend: mute, source, bitrate cap
                // and autoplay, then seeks to the cached position.
                player.mute(_muted)
                player.setVideoPath(adMediaInfo.mediaUrl)
                player.setMaxBitrateKbps(adMediaInfo.maxBitrateKbps)
                player.setPlayWhenReady(_playWhenReady)
                player.seekTo(_adProgress.currentTimeMillis)
            }

            override fun pauseAd(adMediaInfo: ResolvedAdMediaInfo) {
                player.pause()
            }

            override fun playAd(adMediaInfo: ResolvedAdMediaInfo) {
                player.play()
            }

            override fun stopAd(adMediaInfo: ResolvedAdMediaInfo) {
                // Clears state and progress so the next loadAd starts from the NOT_READY position,
                // not where this ad stopped.
                adState = VideoAdState.STATE_NONE
                _adProgress = VideoProgressUpdate.NOT_READY
                player.stop()
            }

            override fun seekTo(adMediaInfo: ResolvedAdMediaInfo, positionMillis: Long) {
                player.seekTo(positionMillis)
            }

            override fun release() {
                adState = VideoAdState.STATE_NONE
                _adProgress = VideoProgressUpdate.NOT_READY
                player.release()
            }

            override fun mute(mute: Boolean) {
                player.mute(mute)
            }

            override fun isMuted() = player.isMuted()

            // Scales the player volume to a percentage and truncates it, so 0.5 gives 50 and 0.999
            // gives 99.
            override fun getVolume() = (player.getVolume() * 100).toInt()

            override fun isEnded(): Boolean = this@OutStreamVideoAdPlayback.isEnded
        }
    }

    /**
     * The texture view is measured first, and its size decides this frame. The thumbnail, dim and
     * overlay layers are then forced to exactly that size so they cover the video. For example,
     * with an AT_MOST 1080 width spec and a 1080x608 texture, resolveSize gives 1080x608.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(textureView, widthMeasureSpec, heightMeasureSpec)
        val desiredWidth = textureView.measuredWidth
        val desiredHeight = textureView.measuredHeight
        val width = resolveSize(suggestedMinimumWidth.coerceAtLeast(desiredWidth), widthMeasureSpec)
        val height = resolveSize(desiredHeight, heightMeasureSpec)
        MeasureUtils.measureExactly(thumbnailView, width, height)
        MeasureUtils.measureExactly(dimmedView, width, height)
        MeasureUtils.measureExactly(adOverlayView, width, height)
        measureChild(bufferingView, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    /**
     * Resets the cover, dim layer, overlay and cached playback state, then derives adState and
     * reattaches playerListener. The cached values are what a following loadAd applies.
     */
    @JvmOverloads
    fun initialize(
        adsRequest: VideoAdsRequest,
        adProgress: VideoProgressUpdate = VideoProgressUpdate.NOT_READY,
        bufferDurationsMs: BufferDurationsMs = BufferDurationsMs(),
        coverOption: CoverOption = CoverOption.NoneVisible,
        dimmedColor: Int? = null,
        ended: Boolean = false
    ) {
        this.coverOption = coverOption
        // Cleared first so a NoneVisible option does not keep a drawable from an earlier call.
        thumbnailView.setImageDrawable(null)

        when (coverOption) {
            is CoverOption.NoneVisible -> {}
            is CoverOption.Visible -> {
                coverOption.thumbnailDrawable?.let {
                    thumbnailView.setImageDrawable(it)
                }
                thumbnailView.scaleType = coverOption.scaleType
            }
        }
        setCoverState(CoverState.THUMBNAIL_OR_BUFFERING)

        // The dim layer stays hidden unless a colour is given.
        dimmedView.isGone = true
        dimmedColor?.let {
            dimmedView.isVisible = true
            dimmedView.setBackgroundColor(it)
        }

        showOverlayView()
        _playWhenReady = adsRequest.adWillAutoPlay
        _muted = adsRequest.adWillPlayMuted
        // The buffered position is set to -1, because nothing is buffered until the source is
        // loaded again.
        _adProgress = adProgress.copy(bufferedTimeMillis = -1L)

        // A resumed position decides the first callback. With ended false and 5000 ms, the state
        // becomes PAUSED, so the first PLAYING reports onResume; at 0 ms it becomes NONE, which
        // reports onPlay.
        adState = if (ended) {
            VideoAdState.STATE_ENDED
        } else {
            when {
                adProgress.currentTimeMillis > 0 -> VideoAdState.STATE_PAUSED
                else -> VideoAdState.STATE_NONE
            }
        }

        // Removing before adding keeps a repeated initialize from registering playerListener more
        // than once.
        player.removePlayerListener(playerListener)
        player.mute(_muted)
        player.setBufferDurationsMs(bufferDurationsMs)
        player.setPlayWhenReady(_playWhenReady)
        player.addPlayerListener(playerListener)
    }

    @Suppress("DEPRECATION")
    @Deprecated(
        message = "이 메서드는 더 이상 사용되지 않습니다. BufferDurationsMs를 사용하는 새로운 initialize 메서드를 사용하세요.",
        replaceWith = ReplaceWith("initialize(adsRequest, adProgress, BufferDurationsMs(backBufferDurationMillis = backBufferDurationMillis), coverOption, dimmedColor, ended)")
    )
    fun initialize(
        adsRequest: VideoAdsRequest,
        adProgress: VideoProgressUpdate = VideoProgressUpdate.NOT_READY,
        backBufferDurationMillis: Int,
        coverOption: CoverOption = CoverOption.NoneVisible,
        dimmedColor: Int? = null,
        ended: Boolean = false
    ) {
        // Sets only the back buffer; the other BufferDurationsMs fields keep their defaults.
        initialize(
            adsRequest,
            adProgress,
            BufferDurationsMs(backBufferDurationMillis = backBufferDurationMillis),
            coverOption,
            dimmedColor,
            ended
        )
    }

    /**
     * Returns the view to its uninitialised state and detaches playerListener. The player itself
     * is released only by stop, suspend or adPlayer.release.
     */
    fun destroy() {
        textureView.clearSavedLastFrame()
        setCoverState(CoverState.NONE)
        coverOption = CoverOption.NoneVisible
        thumbnailView.setImageDrawable(null)
        hideOverlayView()
        _playWhenReady = false
        _muted = false
        _adProgress = VideoProgressUpdate.NOT_READY
        adMediaInfo = null
        adState = VideoAdState.STATE_NONE
        player.removePlayerListener(playerListener)
    }

    fun mute(mute: Boolean) {
        _muted = mute
        player.mute(mute)
    }

    /**
     * With no media loaded, nothing is sought and false is returned.
     */
    fun seekTo(positionMillis: Long): Boolean = if (adMediaInfo != null) {
        player.seekTo(positionMillis)
        true
    } else {
        false
    }

    /**
     * Releases the player and forgets the position, so a later restore starts from NOT_READY with
     * autoplay off. The mute state is kept.
     */
    fun stop(adsManager: VideoAdsManager) {
        _playWhenReady = false
        _muted = player.isMuted()
        _adProgress = VideoProgressUpdate.NOT_READY
        player.release()
        adsManager.pause()
    }

    fun suspend(adsManager: VideoAdsManager) {
        // Snapshots taken before release, because the adProgress and playWhenReady getters read
        // the live player.
        _playWhenReady = player.getPlayWhenReady()
        _muted = player.isMuted()
        _adProgress = adProgress.copy(bufferedTimeMillis = -1L)
        // The ads manager is paused before the player is released.
        adsManager.pause()
        // Kept while the surface still holds the frame, when setSaveLastFrameOnSuspend asks for it.
        textureView.saveLastFrameIfNeeded()
        player.release()
    }

    @JvmOverloads
    fun restore(adsManager: VideoAdsManager, forcePlayWhenReady: Boolean? = null) {
        adMediaInfo?.let {
            player.mute(_muted)
            player.seekTo(_adProgress.currentTimeMillis)
            player.setVideoPath(it.mediaUrl)
            player.setMaxBitrateKbps(it.maxBitrateKbps)
        }
        val playWhenReady = forcePlayWhenReady ?: _playWhenReady
        player.setPlayWhenReady(playWhenReady)
        if (adState == VideoAdState.STATE_ENDED) {
            setCoverState(CoverState.THUMBNAIL_ONLY)
        } else {
            if (playWhenReady) {
                adsManager.resume()
            } else {
                adsManager.pause()
            }
        }
    }

    /**
     * Uses alpha, not visibility, so the overlay stays laid out at the size onMeasure gives it.
     */
    fun showOverlayView() {
        adOverlayView.alpha = 1.0f
    }

    fun hideOverlayView() {
        adOverlayView.alpha = 0.0f
    }

    @JvmOverloads
    fun getAdDisplayContainer(
        companionAdSlot: CompanionAdSlot? = null
    ): VideoAdDisplayContainer {
        // Each call builds a new container around the same overlay and adPlayer.
        return VideoAdDisplayContainer(adOverlayView, adPlayer, companionAdSlot)
    }

    val isEnded: Boolean
        get() = adState == VideoAdState.STATE_ENDED

    fun getAudioFocusManager(): AudioFocusManager? = player.audioFocusManager

    fun getCurrentFrame(): Bitmap? = textureView.getCurrentFrame()

    fun setAspectRatio(aspectRatio: Float) {
        textureView.aspectRatio = aspectRatio
    }

    fun setResizeType(resizeType: Int) {
        textureView.resizeType = resizeType
    }

    fun setTransformOptions(
        anchorType: Int = ResizableTextureView.AnchorType.CENTER,
        targetWidth: Float = 0.0f,
        targetHeight: Float = 0.0f,
        translateX: Float = 0.0f,
        translateY: Float = 0.0f
    ) {
        // Packs the target size and translation into PointF values for the overload below.
        setTransformOptions(
            TransformOption(
                PointF(targetWidth, targetHeight),
                PointF(translateX, translateY),
                anchorType
            )
        )
    }

    fun setTransformOptions(transformOption: TransformOption) {
        // The same transform goes to the texture and the thumbnail so the cover lines up with the
        // video.
        textureView.transformOption = transformOption
        thumbnailView.transform = transformOption
    }

    fun setMarginsInternally(marginLeft: Int, marginTop: Int, marginRight: Int, marginBottom: Int) {
        // The texture view is a direct child of this frame, so its params have margins.
        runCatching {
            (textureView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                setMargins(marginLeft, marginTop, marginRight, marginBottom)
                textureView.layoutParams = this
            }
        }.onFailure { e ->
            NasLogger.w("OutStreamVideoAdPlayback", "setMarginsInternally is failed. error: ${e.message}")
        }
    }

    fun setSaveLastFrameOnSuspend(saveLastFrameOnDetach: Boolean) {
        // The parameter name mentions detach, but the value sets saveLastFrameOnSuspend, which
        // suspend consults.
        textureView.saveLastFrameOnSuspend = saveLastFrameOnDetach
    }

    @VisibleForTesting
    internal fun setCoverState(state: CoverState) {
        // The state and the current coverOption together resolve to a thumbnail, a spinner or no
        // cover at all.
        when (state.decideType(coverOption)) {
            CoverType.THUMBNAIL -> {
                thumbnailView.isVisible = true
                bufferingView.isVisible = false
            }

            CoverType.BUFFERING -> {
                thumbnailView.isVisible = false
                bufferingView.isVisible = true
            }

            null -> {
                thumbnailView.isGone = true
                bufferingView.isGone = true
            }
        }
        // For players other than DefaultVideoPlayer, the video surface is faded out whenever the
        // thumbnail is chosen.
        when (player) {
            is DefaultVideoPlayer -> {}
            else -> {
                // Hide the video surface while the thumbnail covers it
                if (state.decideType(coverOption) == CoverType.THUMBNAIL) {
                    textureView.alpha = 0.0f
                } else {
                    textureView.alpha = 1.0f
                }
            }
        }
    }

    /**
     * Chosen at initialize. NoneVisible never shows a cover; Visible shows the drawable, when one
     * is given, with the given scale type.
     */
    sealed interface CoverOption {
        object NoneVisible : CoverOption
        class Visible @JvmOverloads constructor(
            val thumbnailDrawable: Drawable?,
            val scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
        ) : CoverOption
    }

    @VisibleForTesting
    internal enum class CoverType {
        THUMBNAIL,
        BUFFERING
    }

    @VisibleForTesting
    internal enum class CoverState {
        /**
         * Visible with a drawable shows the thumbnail, Visible without one shows the spinner, and
         * NoneVisible shows nothing.
         */
        THUMBNAIL_OR_BUFFERING {
            override fun decideType(option: CoverOption): CoverType? {
                return when (option) {
                    is CoverOption.Visible -> {
                        option.thumbnailDrawable?.let { CoverType.THUMBNAIL }
                            ?: CoverType.BUFFERING
                    }

                    CoverOption.NoneVisible -> null
                }
            }
        },
        /**
         * Never shows the spinner, so Visible without a drawable leaves the video uncovered.
         */
        THUMBNAIL_ONLY {
            override fun decideType(option: CoverOption): CoverType? =
                when (option) {
                    is CoverOption.Visible -> {
                        option.thumbnailDrawable?.let { CoverType.THUMBNAIL }
                    }

                    CoverOption.NoneVisible -> null
                }
        },
        NONE {
            // Hides both covers whatever the option is.
            override fun decideType(option: CoverOption): CoverType? = null
        };

        abstract fun decideType(option: CoverOption): CoverType?
    }
}
