/*
 * Implements the video ads manager by handing rendering and playback to a VideoAdController built
 * from the same context, loader, request and container, and acts as that controller's
 * AdEventListener. initialize checks the request and then starts rendering once, passing this
 * object as the listener. Controller events and errors then reach every registered listener
 * through onAdEvent and onAdError. start reports a play error unless initialize succeeded first.
 * destroy clears the listeners, releases the controller and resets the initialization flag, so a
 * later initialize starts rendering again.
 */
package com.naver.ads.internal.video

import com.naver.ads.internal.video.VideoAdController.AdEventListener
import android.content.Context
import com.naver.ads.NasLogger
import com.naver.ads.video.VideoAdError
import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.VideoAdErrorListener
import com.naver.ads.video.VideoAdEvent
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.VideoAdPlayError
import com.naver.ads.video.VideoAdsManager
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.player.ResolvedAdViewGroup
import com.naver.ads.video.player.ResolvedCompanionAdViewGroup
import com.naver.ads.video.player.VideoAdDisplayContainer
import com.naver.ads.video.vast.ResolvedAd
import java.util.concurrent.atomic.AtomicBoolean

internal class DefaultVideoAdsManager(
    context: Context,
    adsScheduler: AbstractVideoAdLoader,
    private val request: VideoAdsRequest,
    adDisplayContainer: VideoAdDisplayContainer,
) : VideoAdsManager, AdEventListener {

    companion object {
        private val logTag = DefaultVideoAdsManager::class.java.simpleName
    }

    /**
     * Lets controller.startRendering run at most once until destroy() resets it.
     */
    private val initialized = AtomicBoolean(false)
    private val controller = VideoAdController(context, adsScheduler, request, adDisplayContainer)
    private val errorListeners = mutableListOf<VideoAdErrorListener>()
    private val eventListeners = mutableListOf<VideoAdEvent.VideoAdEventListener>()
    /**
     * Only getAdProgress reads this flag. destroy sets it, and initialize clears it, but only once
     * the in-stream check has passed.
     */
    private var destroyed = false

    override fun getAdProgress(): VideoProgressUpdate {
        // After destroy this returns NOT_READY instead of asking the released controller for
        // progress.
        return if (destroyed) VideoProgressUpdate.NOT_READY else controller.getAdProgress()
    }

    override fun addAdErrorListener(adErrorListener: VideoAdErrorListener) {
        errorListeners.add(adErrorListener)
    }

    override fun removeAdErrorListener(adErrorListener: VideoAdErrorListener) {
        errorListeners.remove(adErrorListener)
    }

    override fun addAdEventListener(adEventListener: VideoAdEvent.VideoAdEventListener) {
        eventListeners.add(adEventListener)
    }

    override fun removeAdEventListener(adEventListener: VideoAdEvent.VideoAdEventListener) {
        eventListeners.remove(adEventListener)
    }

    override val currentAd: ResolvedAd?
        get() = controller.currentAd

    override val currentAdControllerView: ResolvedAdViewGroup?
        get() = controller.overlayViewGroup

    override val currentCompanionAdControllerView: ResolvedCompanionAdViewGroup?
        get() = controller.companionViewGroup

    override fun initialize(adsRenderingOptions: VideoAdsRenderingOptions) {
        // An in-stream ad with no content progress provider fails here. The error goes to the
        // current error listeners, and neither flag changes, so a following start() still reports
        // the play error.
        if (request.inStreamAd && request.contentProgressProvider == null) {
            onAdError(
                VideoAdLoadError(
                    errorCode = VideoAdErrorCode.PLAYLIST_NO_CONTENT_TRACKING,
                    errorMessage = "ContentProgressProvider was not configured.",
                )
            )
            return
        }
        destroyed = false
        // destroy() sets this back to false, so initialize after destroy calls
        // controller.startRendering again.
        if (initialized.compareAndSet(false, true)) {
            controller.startRendering(adsRenderingOptions, this)
        } else {
            // A second initialize without a destroy in between only logs a warning, and no
            // listener is told.
            NasLogger.w(logTag, "initialize() can only be called once.")
        }
    }

    override fun pause() {
        controller.pauseAd()
    }

    override fun resume() {
        controller.resumeAd()
    }

    override fun skip() {
        controller.skipAd()
    }

    override fun start() {
        // destroy clears this flag, so start after destroy also reports the error until initialize
        // runs again.
        if (!initialized.get()) {
            onAdError(
                VideoAdPlayError(
                    errorCode = VideoAdErrorCode.VIDEO_PLAY_ERROR,
                    errorMessage = "Invalid usage of the API. Should call initialize before calling start."
                )
            )
            return
        }
        controller.play()
    }

    override fun rewind() {
        controller.rewindAd()
    }

    override fun destroy() {
        destroyed = true
        initialized.set(false)
        errorListeners.clear()
        eventListeners.clear()
        // The listeners are cleared before the release, so any event or error the controller emits
        // while releasing reaches no listener.
        controller.release()
    }

    override fun trackVerificationNotExecuted(vendor: String, reasonCode: Int) {
        // The reason code is sent as its decimal string under the key REASON. With no current ad,
        // nothing is tracked.
        val params = mapOf("REASON" to reasonCode.toString())
        controller.currentAd?.let {
            it.trackVerificationNotExecuted(it.creative, vendor, params)
        }
    }

    override fun onAdEvent(adEvent: VideoAdEvent) {
        // The loop runs over a copy, so a listener may add or remove listeners during its callback
        // without causing a ConcurrentModificationException.
        eventListeners.toList().forEach { it.onVideoAdEvent(adEvent) }
    }

    override fun onAdError(adError: VideoAdError) {
        // The same snapshot rule applies here. An error from the in-stream check in initialize
        // reaches only the listeners that were added before that call.
        errorListeners.toList().forEach { it.onAdError(adError) }
    }
}
