/*
 * Builds a ResolvedLinear by folding wrapper data into an InLine's Linear. The three mutable lists
 * start as copies of the Linear's own entries, and each resolve call appends one wrapper's entries
 * after them. The resolved getter then snapshots the lists into a new ResolvedLinearImpl, together
 * with the Linear's media, timing and icon data. All resolve calls must therefore come before
 * resolved is read.
 */
package com.naver.ads.internal.video

import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.raw.Tracking

/**
 * Resolves an InLine's Linear creative: the wrappers' linear tracking and click tracking are
 * added to its own, and its icons become resolved icons.
 */
internal class LinearResolver(
    creative: CreativeImpl,
    private val linear: LinearImpl,
) : ResolvedCreativeBase<ResolvedLinear>(creative) {
    /**
     * toMutableList makes a new list, so appending wrapper tracking never changes the parsed
     * Linear.
     */
    private val trackingEvents: MutableList<Tracking> = linear.trackingEvents.toMutableList()
    private val clickTrackings: MutableList<String> = linear.videoClicks?.clickTrackings.orEmpty().toMutableList()
    private val customClicks: MutableList<String> = linear.videoClicks?.customClicks.orEmpty().toMutableList()
    private var wrapperClickThrough: String? = null

    /**
     * Nothing is deduplicated: with two InLine trackings, and wrappers passed in with one and then
     * three, the result holds six, the InLine's first and then each wrapper's in call order.
     */
    override fun resolve(resolvedWrapper: WrapperAdSummary) {
        trackingEvents.addAll(resolvedWrapper.trackingEvents)
        clickTrackings.addAll(resolvedWrapper.clickTrackings)
        customClicks.addAll(resolvedWrapper.customClicks)
        // Only the first non-null click-through among the wrappers is kept; later ones never
        // overwrite it.
        wrapperClickThrough = wrapperClickThrough ?: resolvedWrapper.clickThrough
    }

    /**
     * Each read builds a new object, and toList copies the lists, so a result already handed out
     * is not changed by later resolve calls; icons take nothing from wrappers.
     */
    override val resolved: ResolvedLinear
        get() = ResolvedLinearImpl(
            id = id,
            adId = adId,
            sequence = sequence,
            apiFramework = apiFramework,
            universalAdIds = universalAdIds,
            creativeExtensions = creativeExtensions,
            trackingEvents = trackingEvents.toList(),
            // The InLine's click-through is where the user goes; a wrapper's only stands in for a
            // missing one.
            clickThroughUrlTemplate = linear.videoClicks?.clickThrough ?: wrapperClickThrough,
            clickTrackingUrlTemplates = clickTrackings.toList(),
            customClickUrlTemplates = customClicks.toList(),
            duration = linear.duration,
            skipOffset = linear.skipOffset,
            mediaFiles = linear.mediaFiles?.mediaFile.orEmpty(),
            mezzanine = linear.mediaFiles?.mezzanine,
            interactiveCreativeFile = linear.mediaFiles?.interactiveCreativeFile,
            closedCaptionFiles = linear.mediaFiles?.closedCaptionFiles.orEmpty(),
            icons = linear.icons.map { icon ->
                ResolvedIconImpl(
                    clickThroughUrlTemplate = icon.iconClicks?.iconClickThrough,
                    clickTrackingUrlTemplates = icon.iconClicks?.iconClickTrackings.orEmpty(),
                    customClickUrlTemplates = emptyList(),
                    impressionUrlTemplates = listOfNotNull(icon.iconViewTracking),
                    program = icon.program,
                    width = icon.width,
                    height = icon.height,
                    xPosition = icon.xPosition,
                    yPosition = icon.yPosition,
                    duration = icon.duration,
                    offset = icon.offset,
                    apiFramework = icon.apiFramework,
                    staticResources = icon.staticResources,
                    iFrameResources = icon.iFrameResources,
                    htmlResources = icon.htmlResources,
                )
            },
        )
}
