/*
 * Base class for a video ad loader. It holds the ad request, the rendering options, a fetch state
 * and a single load listener. Subclasses answer the fetch and rendering queries and supply the two
 * rendering hooks, which startRendering runs at most once. Resolved ads are wrapped as selected
 * ads before they reach the listener. complete either signals readiness or closes, and finish
 * detaches the listener, so callbacks after it reach no one.
 */
package com.naver.ads.internal.video

import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.vast.ResolvedAd
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("VariableNaming", "PropertyName")
internal abstract class AbstractVideoAdLoader(
    val adsRequest: VideoAdsRequest,
) {
    private val renderStarted = AtomicBoolean(false)

    var renderingOptions: VideoAdsRenderingOptions = VideoAdsRenderingOptions()

    // The state listener is only notified when the state actually changes.
    var state: LoaderState = LoaderState.STATE_IDLE
        set(value) {
            if (field != value) {
                field = value
                stateListener?.onStateChanged(value)
            }
        }

    var stateListener: StateListener? = null

    private var listener: AdLoadListener? = null

    fun startRendering(adsRenderingOptions: VideoAdsRenderingOptions) {
        // compareAndSet lets only the first call, even across threads, store its options and run
        // the hooks. Every later call is ignored, and its options are dropped.
        if (renderStarted.compareAndSet(false, true)) {
            // Options are stored before the hooks run, so the hooks and later handleResolvedAd
            // calls see them.
            renderingOptions = adsRenderingOptions
            onRenderingStart()
            onRenderingReady()
        }
    }

    abstract fun onRenderingStart()

    abstract fun onRenderingReady()

    abstract fun isRendering(): Boolean

    abstract fun isFetched(): Boolean

    abstract fun hasNextAd(): Boolean

    abstract fun hasMoreRequests(): Boolean

    fun setAdLoadListener(listener: AdLoadListener?) {
        this.listener = listener
    }

    fun handleResolvedAd(ad: ResolvedAd) {
        runCatching {
            // An ad that is already a CreativeSelectedAd passes through unchanged. Any other ad is
            // built with the request macros and the current rendering options. If that build
            // throws, the ad is reported through notifyError as INTERNAL_ERROR.
            if (ad is BaseSelectedAd.CreativeSelectedAd<*>) ad else BaseSelectedAd.create(
                ad,
                adsRequest.vastMacros,
                renderingOptions
            )
        }.onSuccess { creativeSelectedAd ->
            listener?.onAdLoaded(creativeSelectedAd)
        }.onFailure { throwable ->
            notifyError(ad, VideoAdLoadError(VideoAdErrorCode.INTERNAL_ERROR, throwable))
        }
    }

    fun complete() {
        // When fetched, the listener gets onReady and stays attached. Otherwise the loader closes
        // through finish.
        if (isFetched()) {
            listener?.onReady()
        } else {
            finish()
        }
    }

    fun finish() {
        listener?.onClosed()
        // After onClosed, later loads, readiness or errors reach no listener until
        // setAdLoadListener is called again.
        listener = null
    }

    fun notifyError(ad: ResolvedAd?, error: VideoAdLoadError) {
        // A null ad yields a null selected ad. This create call passes no rendering options.
        listener?.onAdLoadFailed(ad?.let { BaseSelectedAd.create(it, adsRequest.vastMacros) }, error)
    }

    enum class LoaderState {
        STATE_IDLE,
        STATE_FETCHING,
        STATE_FETCHED
    }

    fun interface StateListener {
        fun onStateChanged(fetchingState: LoaderState)
    }

    interface AdLoadListener {
        fun onAdLoaded(adWithTracker: BaseSelectedAd.CreativeSelectedAd<*>)
        fun onReady()
        fun onClosed()
        fun onAdLoadFailed(adWithTracker: BaseSelectedAd.ResolvedSelectedAd?, error: VideoAdLoadError)
    }
}
