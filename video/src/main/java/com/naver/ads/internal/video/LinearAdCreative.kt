/*
 * Wraps one linear VAST creative and the media file chosen for it as a selected ad, exposing that
 * file's bitrate and size and the creative's duration and skip offset. Each derived property is
 * ignored on parcel, so unparceling runs the constructor again and recomputes them, including the
 * tracker check.
 */
package com.naver.ads.internal.video

import com.naver.ads.internal.video.BaseSelectedAd.CreativeSelectedAd
import com.naver.ads.util.Validate
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedAdMediaInfo
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.raw.MediaFile
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Only these constructor properties are written to the parcel, so each must be parcelable; ad and
 * givenMacros also go to the superclass.
 */
@Parcelize
internal class LinearAdCreative(
    val ad: ResolvedAd,
    val givenMacros: Map<String, String>,
    override val creative: ResolvedLinear,
    private val mediaFile: MediaFile,
    private val maxBitrateKbps: Int
) : CreativeSelectedAd<ResolvedLinear>(
    ad = ad,
    givenMacros = givenMacros
) {
    /**
     * Construction throws when the Linear has no creative tracker.
     */
    @IgnoredOnParcel
    override val tracker = Validate.checkNotNull(findCreativeTracker(creative), "Tracker of Linear creative is required.")

    /**
     * True whatever media file was chosen.
     */
    @IgnoredOnParcel
    override val isLinear: Boolean = true

    /**
     * Bitrate and dimensions are read from mediaFile once, at construction.
     */
    @IgnoredOnParcel
    override val linearBitrate: Int = mediaFile.bitrate

    @IgnoredOnParcel
    override val linearWidth: Int = mediaFile.width

    @IgnoredOnParcel
    override val linearHeight: Int = mediaFile.height

    /**
     * Copied unchanged from the creative; no range check is made here.
     */
    @IgnoredOnParcel
    val duration: Long = creative.duration

    @IgnoredOnParcel
    val skipOffset: Long = creative.skipOffset

    /**
     * Always zero, since this creative is linear.
     */
    @IgnoredOnParcel
    override var nonLinearWidth = 0

    @IgnoredOnParcel
    override var nonLinearHeight = 0

    /**
     * Carries maxBitrateKbps alongside the chosen file's own bitrate.
     */
    @IgnoredOnParcel
    val mediaInfo = ResolvedAdMediaInfo(
        mediaFile.uri,
        mediaFile.bitrate,
        mediaFile.width,
        mediaFile.height,
        mediaFile.type,
        mediaFile.delivery,
        maxBitrateKbps
    )
}
