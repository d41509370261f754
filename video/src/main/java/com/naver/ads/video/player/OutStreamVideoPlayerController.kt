package com.naver.ads.video.player

import android.content.Context
import com.naver.ads.internal.video.OutStreamVideoController
import com.naver.ads.video.VideoAdErrorListener
import com.naver.ads.video.VideoAdEvent
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest

/**
 * The main interface to handle the out-stream(interstitial) video player.
 * 
 * Use the [OutStreamVideoPlayerController.create] method to create controller instance.
 *
 * @see OutStreamVideoAdPlayback
 */
interface OutStreamVideoPlayerController {

    /**
     *  Request ads from the manager and play ads when the ads are ready.
     *
     * @param adsRequest The [VideoAdsRequest] to make.
     */
    fun requestAndPlayAds(adsRequest: VideoAdsRequest)

    /**
     *  Request ads from the manager and play ads when the ads are ready with given rendering options.
     *
     * @param adsRequest The [VideoAdsRequest] to make.
     * @param adsRenderingOptions The [VideoAdsRenderingOptions] to use.
     */
    fun requestAndPlayAds(adsRequest: VideoAdsRequest, adsRenderingOptions: VideoAdsRenderingOptions?)

    /**
     * Pause ad playback.
     */
    fun pause()

    /**
     * Resume ad playback.
     */
    fun resume()

    /**
     * Suspend ad playback. Playback can be resumed with [restore] method.
     */
    fun suspend()

    /**
     * Restore ad playback if it was [suspend]ed.
     */
    fun restore()

    /**
     * Completely release all the resources of it. Note that there is no way for restoring it.
     * Use [suspend]/[restore] instead.
     */
    fun destroy()

    companion object {
        /**
         * Create [OutStreamVideoPlayerController] instance.
         *
         * @param context The context to use.
         * @param adPlayback The [OutStreamVideoAdPlayback] to handle playback of ad.
         * @param companionAdSlot The [CompanionAdSlot] to show companion ad image.
         * @param adErrorListener The listener to listen errors which occur from video ads.
         * @param adEventListener The listener to listen [VideoAdEvent] which occurs from video ads.
         *
         * @return The newly created [OutStreamVideoPlayerController] instance.
         */
        @JvmOverloads
        @JvmStatic
        fun create(
            context: Context,
            adPlayback: OutStreamVideoAdPlayback,
            companionAdSlot: CompanionAdSlot?,
            adErrorListener: VideoAdErrorListener? = null,
            adEventListener: VideoAdEvent.VideoAdEventListener? = null,
        ): OutStreamVideoPlayerController {
            // Callers only ever get the interface type. The instance is the internal
            // OutStreamVideoController, built from exactly the arguments given.
            return OutStreamVideoController(
                context,
                adPlayback,
                companionAdSlot,
                adErrorListener,
                adEventListener,
            )
        }
    }
}
