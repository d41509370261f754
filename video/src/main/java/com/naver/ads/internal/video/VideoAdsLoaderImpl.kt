/*
 * Loads video ads for a single request and reports the outcome to registered listeners. requestAds
 * lets only the first call through until release, and each later call sends FAILED_TO_REQUEST_ADS
 * to the error listeners. A VAST source is handed to DefaultVastParser. Its callback forwards a
 * parse failure to every error listener, or builds one DefaultVideoAdsManager per loaded listener
 * on success. release resets the request flag and empties both listener lists, so the loader can
 * take a new request.
 */
package com.naver.ads.internal.video

import android.content.Context
import com.naver.ads.video.VastRequestSource
import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.VideoAdErrorListener
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.VideoAdsLoader
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.player.VideoAdDisplayContainer
import com.naver.ads.video.vast.ResolvedVast
import com.naver.ads.video.vast.VastParserListener
import com.naver.ads.video.vast.raw.Extension
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

internal class VideoAdsLoaderImpl(
    private val context: Context,
    private val adDisplayContainer: VideoAdDisplayContainer
) : VideoAdsLoader {

    /**
     * compareAndSet checks and sets this flag in one atomic step, so two concurrent requestAds
     * calls cannot both start parsing.
     */
    private val requested = AtomicBoolean(false)
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener that adds or removes listeners
     * during a callback does not disturb the loop in progress.
     */
    private val errorListeners =
        CopyOnWriteArrayList<VideoAdErrorListener>()
    private val adsLoadedListeners =
        CopyOnWriteArrayList<VideoAdsLoader.AdsLoadedListener>()

    override fun addAdErrorListener(adErrorListener: VideoAdErrorListener) {
        errorListeners.add(adErrorListener)
    }

    override fun removeAdErrorListener(adErrorListener: VideoAdErrorListener) {
        errorListeners.remove(adErrorListener)
    }

    override fun addAdsLoadedListener(adsLoadedListener: VideoAdsLoader.AdsLoadedListener) {
        adsLoadedListeners.add(adsLoadedListener)
    }

    override fun removeAdsLoadedListener(adsLoadedListener: VideoAdsLoader.AdsLoadedListener) {
        adsLoadedListeners.remove(adsLoadedListener)
    }

    override fun requestAds(adsRequest: VideoAdsRequest) {
        if (requested.compareAndSet(false, true)) {
            // Only VastRequestSource is dispatched, and any other source type produces no
            // callback.
            when (val requestSource = adsRequest.source) {
                is VastRequestSource -> {
                    parseVast(adsRequest, requestSource)
                }
            }
        } else {
            val loadError = VideoAdLoadError(
                VideoAdErrorCode.FAILED_TO_REQUEST_ADS,
                "Already requested via VideoAdsLoader",
            )
            for (listener in errorListeners) {
                listener.onAdError(loadError)
            }
        }
    }

    /**
     * Because the lists are cleared, a parser callback that arrives after release finds no
     * listeners to notify.
     */
    override fun release() {
        requested.set(false)
        errorListeners.clear()
        adsLoadedListeners.clear()
    }

    private fun parseVast(
        adsRequest: VideoAdsRequest,
        requestSource: VastRequestSource
    ) {
        DefaultVastParser().parse(
            requestSource,
            adsRequest,
            object : VastParserListener {

                // Only the error is forwarded; the extensions argument is not passed on.
                override fun onFailedToParse(error: VideoAdLoadError, extensions: List<Extension>) {
                    for (listener in errorListeners) {
                        listener.onAdError(error)
                    }
                }

                override fun onParsedResolvedVast(resolvedVast: ResolvedVast) {
                    // Each loaded listener receives its own DefaultVideoAdsManager, over its own
                    // loader of the same resolved ads.
                    for (listener in adsLoadedListeners) {
                        listener.onAdsMangerLoaded(
                            DefaultVideoAdsManager(
                                context,
                                PreparedAdsLoader(adsRequest, resolvedVast.resolvedAds),
                                adsRequest,
                                adDisplayContainer
                            )
                        )
                    }
                }
            },
        )
    }
}
