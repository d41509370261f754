/*
 * Built through Factory, which VideoAdsRenderingOptions takes as adOverlayViewFactory, defaulting
 * to DefaultResolvedAdViewGroup.Factory.
 */
package com.naver.ads.video.player

import android.content.Context
import com.naver.ads.video.vast.ResolvedAd

/**
 * The view drawn over the video of an ad, told of its state and progress.
 */
abstract class ResolvedAdViewGroup(context: Context) : UiElementViewGroup<ResolvedAd>(context) {
    fun interface Factory {
        fun create(context: Context): ResolvedAdViewGroup
    }
}
