/*
 * Drives out-stream playback in two phases: requestAndPlayAds creates a VideoAdsLoader on the
 * playback's display container and asks for ads, and when the loader delivers a VideoAdsManager,
 * the manager is stored, given the listeners and options, and started. The pause, resume, suspend
 * and restore calls act on the stored manager and do nothing before one arrives.
 */
package com.naver.ads.internal.video

import android.content.Context
import com.naver.ads.video.VideoAdErrorListener
import com.naver.ads.video.VideoAdEvent
import com.naver.ads.video.VideoAdsLoader
import com.naver.ads.video.VideoAdsManager
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.player.CompanionAdSlot
import com.naver.ads.video.player.OutStreamVideoAdPlayback
import com.naver.ads.video.player.OutStreamVideoPlayerController

/**
 * Requests ads for [adPlayback] and plays them as soon as their manager arrives; the playback
 * controls are passed on to that manager and the view.
 */
internal class OutStreamVideoController(
    private val context: Context,
    private val adPlayback: OutStreamVideoAdPlayback,
    private val companionAdSlot: CompanionAdSlot?,
    private val adErrorListener: VideoAdErrorListener?,
    private val adEventListener: VideoAdEvent.VideoAdEventListener?,
) : OutStreamVideoPlayerController {
    /**
     * Both are null before the first request and after releaseAds; a request fills the loader at
     * once and the manager only in the loaded callback.
     */
    private var adsLoader: VideoAdsLoader? = null
    private var adsManager: VideoAdsManager? = null

    override fun requestAndPlayAds(adsRequest: VideoAdsRequest) {
        requestAndPlayAds(adsRequest, null)
    }

    override fun requestAndPlayAds(adsRequest: VideoAdsRequest, adsRenderingOptions: VideoAdsRenderingOptions?) {
        // A new request replaces whatever the controller played before.
        releaseAds()
        adPlayback.initialize(adsRequest)
        adsLoader = VideoAdsLoader.create(context, adPlayback.getAdDisplayContainer(companionAdSlot)).apply {
            // The error listener goes on the loader for failures before any manager exists, and
            // again on the manager below for failures after that.
            adErrorListener?.let(::addAdErrorListener)
            addAdsLoadedListener { manager ->
                adsManager = manager
                adErrorListener?.let(manager::addAdErrorListener)
                adEventListener?.let(manager::addAdEventListener)
                manager.initialize(adsRenderingOptions ?: VideoAdsRenderingOptions())
                manager.start()
            }
            // Requested last, once the listeners are in place to receive the result.
            requestAds(adsRequest)
        }
    }

    override fun pause() {
        adsManager?.pause()
    }

    override fun resume() {
        adsManager?.resume()
    }

    override fun suspend() {
        adsManager?.let(adPlayback::suspend)
    }

    override fun restore() {
        adsManager?.let { adPlayback.restore(it) }
    }

    override fun destroy() {
        releaseAds()
        adPlayback.destroy()
    }

    private fun releaseAds() {
        // The manager goes before the loader that produced it; destroy releases both before it
        // destroys the playback.
        adsManager?.destroy()
        adsManager = null
        adsLoader?.release()
        adsLoader = null
    }
}
