/*
 * Captures a VAST wrapper for later use. Its scalar and list fields are taken as they are, and one
 * pass over its creatives both gathers the companion resolvers and adds each creative's linear,
 * non-linear and companion tracking into the mutable collectors declared above companions.
 */
package com.naver.ads.internal.video

import com.naver.ads.video.vast.raw.Tracking

internal class WrapperAdSummary(wrapper: WrapperImpl) {

    val followAdditionalWrappers: Boolean = wrapper.followAdditionalWrappers
    val allowMultipleAds: Boolean = wrapper.allowMultipleAds
    val fallbackOnNoAd: Boolean? = wrapper.fallbackOnNoAd
    val impressions: List<String> = wrapper.impressions
    val vastAdTagUri: String = wrapper.vastAdTagUri
    val adSystem: AdSystemImpl? = wrapper.adSystem
    val errors: List<String> = wrapper.errors
    val viewableImpression: ViewableImpressionImpl? = wrapper.viewableImpression
    val adVerifications: List<VerificationImpl> = wrapper.adVerifications
    val extensions: List<VastNode> = wrapper.extensions
    val blockedAdCategories: List<String> = wrapper.blockedAdCategories

    /**
     * These collectors must stay declared above companions, because its initializer fills
     * them. Declared below it, they would still be null when it runs.
     */
    val trackingEvents: MutableList<Tracking> = mutableListOf()
    val clickTrackings: MutableList<String> = mutableListOf()
    /**
     * Overwritten by every creative that has video clicks, so the last such creative decides the
     * value, even when its clickThrough is null.
     */
    var clickThrough: String? = null
    val customClicks: MutableList<String> = mutableListOf()
    val nonLinearTrackingEvents: MutableList<Tracking> = mutableListOf()
    /**
     * A set, so a companion click tracking URL repeated across companions is kept once, whereas
     * the list collectors keep duplicates.
     */
    val companionClickTrackings: MutableSet<String> = mutableSetOf()

    // Collects the tracking data of every creative while gathering their resolved creatives.
    val companions: List<CompanionResolver> = wrapper.creatives.flatMap { creative ->
        creative.createResolvedCreatives().also {
            creative.linear?.let { linear ->
                trackingEvents.addAll(linear.trackingEvents)
                linear.videoClicks?.let { videoClicks ->
                    clickTrackings.addAll(videoClicks.clickTrackings)
                    clickThrough = videoClicks.clickThrough
                    customClicks.addAll(videoClicks.customClicks)
                }
            }
            creative.nonLinearAds?.let { nonLinearAds ->
                nonLinearTrackingEvents.addAll(nonLinearAds.trackingEvents)
            }
            creative.companionAds?.companions?.forEach { companion ->
                companionClickTrackings.addAll(companion.companionClickTrackings)
            }
        }
    }.filterIsInstance<CompanionResolver>().toList()
}
