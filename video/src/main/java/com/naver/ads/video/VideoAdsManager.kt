package com.naver.ads.video

import android.content.Context
import com.naver.ads.internal.video.PreparedAdsLoader
import com.naver.ads.internal.video.DefaultVideoAdsManager
import com.naver.ads.video.player.AdProgressProvider
import com.naver.ads.video.player.ResolvedAdViewGroup
import com.naver.ads.video.player.ResolvedCompanionAdViewGroup
import com.naver.ads.video.player.VideoAdDisplayContainer
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedVast

/**
 * VideoAdsManager is an interface for handling video ad playback, including lifecycle events and interactions.
 */
interface VideoAdsManager : AdProgressProvider {

    /**
     * Adds an ad error listener to the VideoAdsManager.
     *
     * @param adErrorListener The listener to be added for receiving ad error events.
     */
    fun addAdErrorListener(adErrorListener: VideoAdErrorListener)

    /**
     * Removes an ad error listener from the VideoAdsManager.
     *
     * @param adErrorListener The listener to be removed for receiving ad error events.
     */
    fun removeAdErrorListener(adErrorListener: VideoAdErrorListener)

    /**
     * Adds an ad event listener to the VideoAdsManager.
     *
     * @param adEventListener The listener to be added for receiving video ad events.
     */
    fun addAdEventListener(adEventListener: VideoAdEvent.VideoAdEventListener)

    /**
     * Removes an ad event listener from the VideoAdsManager.
     *
     * @param adEventListener The listener to be removed for receiving video ad events.
     */
    fun removeAdEventListener(adEventListener: VideoAdEvent.VideoAdEventListener)

    /**
     * Retrieves the current ad view group if available.
     *
     * @return An instance of [ResolvedAdViewGroup] or null if it's unavailable.
     */
    val currentAdControllerView: ResolvedAdViewGroup?

    /**
     * Retrieves the current companion ad view group if available.
     *
     * @return An instance of [ResolvedCompanionAdViewGroup] or null if it's unavailable.
     */
    val currentCompanionAdControllerView: ResolvedCompanionAdViewGroup?

    /**
     * Initializes ad rendering with predefined options.
     *
     * @param adsRenderingOptions Configuration object containing the settings for ad rendering.
     */
    fun initialize(adsRenderingOptions: VideoAdsRenderingOptions)

    /**
     * Pauses the ad playback.
     */
    fun pause()

    /**
     * Resumes the ad playback if paused.
     */
    fun resume()

    /**
     * Skips the current ad.
     */
    fun skip()

    /**
     * Starts ad playback.
     */
    fun start()

    /**
     * Jumps to the beginning of the current ad.
     */
    fun rewind()

    /**
     * Destroys the VideoAdsManager and releases resources.
     */
    fun destroy()

    /**
     * A read-only property to get the current [ResolvedAd].
     *
     * @return The current ad as [ResolvedAd], or null if there is none.
     */
    val currentAd: ResolvedAd?

    /**
     * Used to track that verification was not executed for a vendor.
     *
     * @param vendor vendor whose verification was not executed
     * @param reasonCode code that describes the reason
     */
    fun trackVerificationNotExecuted(vendor: String, reasonCode: Int)

    /**
     * Each call creates a separate manager. resolvedVast is expected to be the result of loading
     * adsRequest, because the two are combined into one queue request with no check that they
     * match.
     */
    companion object {
        /**
         * Creates a new instance of VideoAdsManager with the specified context, request, VAST data, and display container.
         *
         * @param context The context for accessing resources.
         * @param adsRequest The request containing ad tag information.
         * @param resolvedVast The VAST data used for ad retrieval.
         * @param adDisplayContainer The container where the ads will be displayed.
         * @return A new instance of VideoAdsManager.
         */
        @JvmStatic
        fun create(
            context: Context,
            adsRequest: VideoAdsRequest,
            resolvedVast: ResolvedVast,
            adDisplayContainer: VideoAdDisplayContainer,
        ): VideoAdsManager {
            // Only the resolved ads are taken from resolvedVast; nothing else in it reaches the
            // manager. Their order in resolvedAds is the order handed to the queue.
            val adsScheduler = PreparedAdsLoader(adsRequest, resolvedVast.resolvedAds)
            // The same adsRequest reaches the manager twice: with the ads in the loader, and on its
            // own as request. Passing a different request to either argument would leave the
            // manager with two disagreeing requests.
            return DefaultVideoAdsManager(
                context = context,
                adsScheduler = adsScheduler,
                request = adsRequest,
                adDisplayContainer = adDisplayContainer,
            )
        }
    }
}
