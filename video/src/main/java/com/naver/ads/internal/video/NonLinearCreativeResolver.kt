/*
 * Builds a resolved non-linear creative by joining creative-level values from ResolvedCreativeBase
 * with one NonLinear element's sizes, resources and click URLs. Construction copies the creative's
 * tracking events. Each resolve call then appends tracking events from a wrapper summary. Reading
 * resolved packs the current state into a ResolvedNonLinearImpl, so wrapper events appear only if
 * resolve ran before that read.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Validate
import com.naver.ads.video.vast.ResolvedNonLinear
import com.naver.ads.video.vast.raw.Creative
import com.naver.ads.video.vast.raw.NonLinearAd
import com.naver.ads.video.vast.raw.StaticResource
import com.naver.ads.video.vast.raw.Tracking

internal class NonLinearCreativeResolver(
    creative: Creative,
    nonLinearAd: NonLinearAd,
) : ResolvedCreativeBase<ResolvedNonLinear>(creative) {

    /**
     * A new mutable copy of the creative's nonLinearAds tracking events, so resolve can append
     * wrapper events without changing the parsed list; construction depends on
     * creative.nonLinearAds being non-null.
     */
    private val trackingEvents: MutableList<Tracking> =
        Validate.checkNotNull(creative.nonLinearAds, "nonLinearAds is required.").trackingEvents.toMutableList()
    /**
     * The creative-level id wins. The NonLinear element's own id is used only when id returns
     * null.
     */
    private val nonLinearId: String? = id ?: nonLinearAd.id
    /**
     * Same precedence as nonLinearId: the creative-level apiFramework wins, and the NonLinear
     * element's value fills in only when it is null.
     */
    private val nonLinearApiFramework: String? = apiFramework ?: nonLinearAd.apiFramework
    private val width: Int? = nonLinearAd.width
    private val height: Int? = nonLinearAd.height
    private val expandedWidth: Int? = nonLinearAd.expandedWidth
    private val expandedHeight: Int? = nonLinearAd.expandedHeight
    private val scalable: Boolean? = nonLinearAd.scalable
    private val maintainAspectRatio: Boolean? = nonLinearAd.maintainAspectRatio
    private val minSuggestedDuration: Long = nonLinearAd.minSuggestedDuration
    private val staticResources: List<StaticResource> = nonLinearAd.staticResources
    private val iFrameResources: List<String> = nonLinearAd.iFrameResources
    private val htmlResources: List<String> = nonLinearAd.htmlResources
    private val nonLinearClickThrough: String? = nonLinearAd.nonLinearClickThrough
    private val nonLinearClickTrackings: List<String> = nonLinearAd.nonLinearClickTrackings

    /**
     * Appends without removing duplicates, so resolving the same wrapper twice adds its non-linear
     * tracking events twice; events keep arrival order after the creative's own.
     */
    override fun resolve(resolvedWrapper: WrapperAdSummary) {
        trackingEvents.addAll(resolvedWrapper.nonLinearTrackingEvents)
    }

    /**
     * Each read builds a new ResolvedNonLinearImpl from the current fields, including any tracking
     * events appended so far; the custom click templates are always an empty list.
     */
    override val resolved: ResolvedNonLinear get() {
        return ResolvedNonLinearImpl(
            id = nonLinearId,
            adId = adId,
            sequence = sequence,
            apiFramework = nonLinearApiFramework,
            universalAdIds = universalAdIds,
            creativeExtensions = creativeExtensions,
            trackingEvents = trackingEvents,
            clickThroughUrlTemplate = nonLinearClickThrough,
            clickTrackingUrlTemplates = nonLinearClickTrackings,
            customClickUrlTemplates = listOf(),
            width = width,
            height = height,
            expandedWidth = expandedWidth,
            expandedHeight = expandedHeight,
            scalable = scalable,
            maintainAspectRatio = maintainAspectRatio,
            minSuggestedDuration = minSuggestedDuration,
            staticResources = staticResources,
            iFrameResources = iFrameResources,
            htmlResources = htmlResources,
        )
    }
}
