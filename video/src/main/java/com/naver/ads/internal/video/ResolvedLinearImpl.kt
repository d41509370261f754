/*
 * Holds every field of a resolved linear video creative as an immutable, parcelable value behind
 * the ResolvedLinear interface. Any ResolvedLinear can be rebuilt as this type through the
 * secondary constructor, which runs through the primary one. The copy keeps each field except the
 * media file list, which is replaced by the given one. The list references are passed over as they
 * are.
 */
package com.naver.ads.internal.video

import com.naver.ads.video.vast.ResolvedIcon
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.raw.ClosedCaptionFile
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.InteractiveCreativeFile
import com.naver.ads.video.vast.raw.MediaFile
import com.naver.ads.video.vast.raw.Mezzanine
import com.naver.ads.video.vast.raw.Tracking
import com.naver.ads.video.vast.raw.UniversalAdId
import kotlinx.parcelize.Parcelize

/**
 * Parcelize builds the Parcelable code from the primary constructor properties alone, so an
 * instance made by the secondary constructor parcels exactly like one built directly. As a data
 * class, equals and hashCode cover all seventeen properties, so two instances that differ only in
 * mediaFiles are unequal.
 */
@Parcelize
internal data class ResolvedLinearImpl(
    override val id: String?,
    override val adId: String?,
    override val sequence: Int?,
    override val apiFramework: String?,
    override val universalAdIds: List<UniversalAdId>,
    override val creativeExtensions: List<Extension>,
    override val trackingEvents: List<Tracking>,
    override val clickThroughUrlTemplate: String?,
    override val clickTrackingUrlTemplates: List<String>,
    override val customClickUrlTemplates: List<String>,
    override val duration: Long,
    override val skipOffset: Long,
    override val mediaFiles: List<MediaFile>,
    override val mezzanine: Mezzanine?,
    override val interactiveCreativeFile: InteractiveCreativeFile?,
    override val closedCaptionFiles: List<ClosedCaptionFile>,
    override val icons: List<ResolvedIcon>,
) : ResolvedLinear {
    /** Copies [linear] while replacing its media files with [newMediaFiles]. */
    constructor(
        linear: ResolvedLinear,
        newMediaFiles: List<MediaFile>,
    ) : this(
        id = linear.id,
        adId = linear.adId,
        sequence = linear.sequence,
        apiFramework = linear.apiFramework,
        universalAdIds = linear.universalAdIds,
        creativeExtensions = linear.creativeExtensions,
        trackingEvents = linear.trackingEvents,
        clickThroughUrlTemplate = linear.clickThroughUrlTemplate,
        clickTrackingUrlTemplates = linear.clickTrackingUrlTemplates,
        customClickUrlTemplates = linear.customClickUrlTemplates,
        duration = linear.duration,
        skipOffset = linear.skipOffset,
        mediaFiles = newMediaFiles,
        mezzanine = linear.mezzanine,
        interactiveCreativeFile = linear.interactiveCreativeFile,
        closedCaptionFiles = linear.closedCaptionFiles,
        icons = linear.icons,
    )
}
