package com.naver.ads.video.player

import com.naver.ads.internal.video.UiElementViewManager
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest

/**
 * View whose UI elements are handled by a [UiElementViewManager].
 */
interface UiElementView<TTrackingProvider : TrackingProvider> : Updatable {
    val uiElementViewManager: UiElementViewManager

    fun initialize(
        trackingProvider: TTrackingProvider,
        adsRequest: VideoAdsRequest,
        adsRenderingOptions: VideoAdsRenderingOptions,
    )

    /**
     * Forwards every event to the manager unchanged; implementers may override to intercept
     * events.
     */
    fun dispatchEvent(eventProvider: VastEventProvider) {
        uiElementViewManager.dispatchEvent(eventProvider)
    }
}
