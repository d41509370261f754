/*
 * Wraps a ResolvedNonLinear as a selected creative of a ResolvedAd: the linear size and bitrate
 * fields are fixed at 0, isLinear is false, and construction fails unless a creative tracker is
 * found for the creative.
 */
package com.naver.ads.internal.video

import com.naver.ads.internal.video.BaseSelectedAd.CreativeSelectedAd
import com.naver.ads.util.Validate
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedNonLinear
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Only the three constructor properties are written to the parcel; the ignored fields are computed
 * again when the constructor runs on unparceling.
 */
@Parcelize
internal class NonLinearAdCreative(
    val ad: ResolvedAd,
    val givenMacros: Map<String, String>,
    override val creative: ResolvedNonLinear,
) : CreativeSelectedAd<ResolvedNonLinear>(ad, givenMacros) {

    @IgnoredOnParcel
    override val tracker: CreativeTracker

    /**
     * Zero, like the width and height below, since a non-linear creative has no linear media.
     */
    @IgnoredOnParcel
    override val linearBitrate: Int = 0

    @IgnoredOnParcel
    override val linearWidth: Int = 0

    @IgnoredOnParcel
    override val linearHeight: Int = 0

    /**
     * A missing width or height becomes 0, the same value the linear fields always have.
     */
    @IgnoredOnParcel
    override val nonLinearWidth: Int = creative.width ?: 0

    @IgnoredOnParcel
    override val nonLinearHeight: Int = creative.height ?: 0

    @IgnoredOnParcel
    override val isLinear: Boolean = false

    init {
        // A non-linear creative without a tracker is rejected here, so tracker is never null after
        // construction.
        tracker = findCreativeTracker(creative).let {
            Validate.checkNotNull(it, "Tracker of Non Linear creative is required.")
        }
    }
}
