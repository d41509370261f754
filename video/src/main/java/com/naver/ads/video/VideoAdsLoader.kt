package com.naver.ads.video

import android.content.Context
import com.naver.ads.internal.video.VideoAdsLoaderImpl
import com.naver.ads.video.player.VideoAdDisplayContainer

/**
 * Provides a mechanism to request ads for video content.
 * This loader handles the lifecycle of ad requests and notifies when ads are loaded.
 *
 * @see AdsLoadedListener
 */
interface VideoAdsLoader {

    /**
     * Interface definition for receiving notifications when ads are successfully loaded.
     */
    fun interface AdsLoadedListener {
        /**
         * Called when ads have been successfully requested, retrieved and parsed.
         *
         * @param adsManager The manager for the loaded ads
         */
        fun onAdsMangerLoaded(adsManager: VideoAdsManager)
    }

    /**
     * Adds an ad error listener that will be notified if the ads request encounters an error.
     *
     * @param adErrorListener The listener to receive ad error notifications
     */
    fun addAdErrorListener(adErrorListener: VideoAdErrorListener)

    /**
     * Removes a previously added ad error listener.
     *
     * @param adErrorListener The listener to be removed
     */
    fun removeAdErrorListener(adErrorListener: VideoAdErrorListener)

    /**
     * Adds a listener that will be notified when ads are successfully loaded.
     *
     * @param adsLoadedListener The listener to receive ads loaded notifications
     */
    fun addAdsLoadedListener(adsLoadedListener: AdsLoadedListener)

    /**
     * Removes a previously added ads loaded listener.
     *
     * @param adsLoadedListener The listener to be removed
     */
    fun removeAdsLoadedListener(adsLoadedListener: AdsLoadedListener)

    /**
     * Requests ads.
     *
     * @param adsRequest The request object containing configuration for the ad request
     */
    fun requestAds(adsRequest: VideoAdsRequest)

    /**
     * Releases this loader.
     */
    fun release()

    /**
     * Each call builds a separate loader tied to the given display container. Listeners added to
     * one loader are not seen by another.
     */
    companion object {
        /**
         * Creates a new instance of VideoAdsLoader with the specified context and display container.
         *
         * @param context The context associated with the application or activity
         * @param adDisplayContainer The container that will display the ads
         * @return A new instance of VideoAdsLoader
         */
        @JvmStatic
        fun create(
            context: Context,
            adDisplayContainer: VideoAdDisplayContainer,
        ): VideoAdsLoader {
            // The context is handed over as given and is not converted to the application context
            // here, so the loader keeps whatever context the caller passed.
            return VideoAdsLoaderImpl(context, adDisplayContainer)
        }
    }
}
