/*
 * Describes a non-linear creative with optional normal and expanded sizes, scaling and
 * aspect-ratio flags, and a minimum suggested duration, beside its renderable resources.
 */
package com.naver.ads.video.vast

import com.naver.ads.video.player.ClickTrackingProvider

interface ResolvedNonLinear :
    ResolvedCreative,
    ClickTrackingProvider,
    ResourcesProvider {
    val width: Int?
    val height: Int?
    val expandedWidth: Int?
    val expandedHeight: Int?
    val scalable: Boolean?
    val maintainAspectRatio: Boolean?
    val minSuggestedDuration: Long
}
