/*
 * Contract for ad UI elements that are set up from a tracking provider, an ads request and
 * rendering options. The default dispatchEvent forwards each VAST event unchanged to the element's
 * DispatchableBase manager.
 */
package com.naver.ads.video.player

import com.naver.ads.internal.video.DispatchableBase
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest

interface UiElementView<TTrackingProvider : TrackingProvider> : Updatable {
    val uiElementViewManager: DispatchableBase

    fun initialize(
        trackingProvider: TTrackingProvider,
        adsRequest: VideoAdsRequest,
        adsRenderingOptions: VideoAdsRenderingOptions,
    )

    fun dispatchEvent(eventProvider: VastEventProvider) {
        uiElementViewManager.dispatchEvent(eventProvider)
    }
}
