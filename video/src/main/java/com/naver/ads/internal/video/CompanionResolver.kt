/*
 * Flattens one companion ad of a creative into a ResolvedCompanion. The constructor copies the
 * companion's fields, and it takes the required flag from the creative's CompanionAds, which must
 * be non-null. resolve merges click trackings from a wrapper summary. resolved then builds a new
 * ResolvedCompanionImpl from the current state, so only trackings merged before a read appear in
 * it.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Validate
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.raw.CompanionAd
import com.naver.ads.video.vast.raw.Creative

internal class CompanionResolver(
    creative: Creative,
    companion: CompanionAd,
) : ResolvedCreativeBase<ResolvedCompanion>(creative) {

    /**
     * The required flag comes from the parent CompanionAds container, not the companion itself,
     * and a creative without companionAds fails here at construction.
     */
    val required = Validate.checkNotNull(creative.companionAds, "CompanionAds is required.").required
    val width = companion.width
    val height = companion.height
    val assetWidth = companion.assetWidth
    val assetHeight = companion.assetHeight
    val expandedWidth = companion.expandedWidth
    val expandedHeight = companion.expandedHeight
    val adSlotId = companion.adSlotId
    val renderingMode = companion.renderingMode
    val staticResources = companion.staticResources
    val iFrameResources = companion.iFrameResources
    val htmlResources = companion.htmlResources
    /**
     * Null when the companion has no adParameters.
     */
    val xmlEncoded = companion.adParameters?.xmlEncoded
    val altText = companion.altText
    val clickThroughUrl = companion.companionClickThrough
    /**
     * A mutable set copy lets wrapper trackings be added without touching the companion's own
     * collection, and duplicate URLs collapse to one.
     */
    val clickTrackings: MutableSet<String> = companion.companionClickTrackings.toMutableSet()
    val trackingEvents = companion.trackingEvents

    override fun resolve(resolvedWrapper: WrapperAdSummary) {
        // Each call adds one wrapper's click trackings, for example own {a} plus wrapper {a, b}
        // gives {a, b}.
        clickTrackings.addAll(resolvedWrapper.companionClickTrackings)
    }

    /**
     * Built anew on each access; customClickUrlTemplates is always empty here.
     */
    override val resolved: ResolvedCompanion get() {
        return ResolvedCompanionImpl(
            id = id,
            adId = adId,
            sequence = sequence,
            apiFramework = apiFramework,
            universalAdIds = universalAdIds,
            creativeExtensions = creativeExtensions,
            trackingEvents = trackingEvents,
            clickThroughUrlTemplate = clickThroughUrl,
            clickTrackingUrlTemplates = clickTrackings.toList(),
            customClickUrlTemplates = listOf(),
            required = required,
            width = width,
            height = height,
            assetWidth = assetWidth,
            assetHeight = assetHeight,
            expandedWidth = expandedWidth,
            expandedHeight = expandedHeight,
            adSlotId = adSlotId,
            renderingMode = renderingMode,
            staticResources = staticResources,
            iFrameResources = iFrameResources,
            htmlResources = htmlResources,
            xmlEncoded = xmlEncoded,
            altText = altText,
        )
    }
}
