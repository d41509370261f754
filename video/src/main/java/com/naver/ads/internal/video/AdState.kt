/*
 * Builds up one VAST ad's resolved data as the wrapper ads in its chain are folded into it.
 * InlineState starts from an ad that carries an InLine, copies its lists into mutable ones and
 * expands each InLine creative into resolved creatives. Each later merge takes one wrapper ad: it
 * appends that wrapper's tracking data, companions, verifications and blocked categories, and it
 * replaces the sequence and the wrapper flags. ErrorState starts from a wrapper and a load error
 * and keeps only errors and extensions from later wrappers. toResult turns either state into a
 * ResolvedAdResult, as a resolved ad or as a failed one.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Validate
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.vast.ResolvedCreative
import com.naver.ads.video.vast.raw.ViewableImpression

internal sealed class AdState {
    class InlineState(ad: AdImpl) : AdState() {
        // common properties
        val inLine = Validate.checkNotNull(ad.inLine, "InLine is required parameter.")
        val adId = ad.id
        var sequence = ad.sequence
        val adType = ad.adType

        // variable properties
        val adServingId = inLine.adServingId
        /**
         * These are new mutable lists, so merges can append wrapper data without changing the
         * parsed InLine's own lists.
         */
        val categories = inLine.categories.toMutableList()
        val expires = inLine.expires
        var viewability: ViewableImpressionImpl? = inLine.viewableImpression
        val adSystem = inLine.adSystem
        val adTitle = inLine.adTitle
        val description = inLine.description
        val advertiser = inLine.advertiser
        val pricing = inLine.pricing
        val survey = inLine.survey
        val errors = inLine.errors.toMutableList()
        val impressions = inLine.impressions.toMutableList()
        /**
         * Filled in init from the InLine's creatives; merge later appends wrapper companions and
         * resolves every entry.
         */
        val creatives: MutableList<ResolvedCreativeBase<out ResolvedCreative>> = mutableListOf()
        val extensions = inLine.extensions.toMutableList()
        val adVerifications: MutableList<VerificationImpl> = inLine.adVerifications.toMutableList()
        /**
         * The linked set keeps categories in the order they were added and drops duplicates
         * repeated across wrappers.
         */
        val blockedAdCategories = linkedSetOf<String>()

        // wrapper properties
        var followAdditionalWrappers = true
        init {
            // creatives
            for (creative in inLine.creatives) {
                creatives.addAll(creative.createResolvedCreatives())
            }
        }
        /**
         * These flags and followAdditionalWrappers are replaced on every merge rather than
         * combined, so the values from the last merged wrapper win.
         */
        var allowMultipleAds = false
        var fallbackOnNoAd: Boolean? = null

        /**
         * Joins each field of a with the same field of b using +, one field at a time.
         */
        fun mergeViewability(a: ViewableImpression, b: ViewableImpression): ViewableImpressionImpl {
            return ViewableImpressionImpl(
                viewable = a.viewable + b.viewable,
                notViewable = a.notViewable + b.notViewable,
                viewUndetermined = a.viewUndetermined + b.viewUndetermined,
            )
        }

        override fun merge(ad: AdImpl) {
            val wrapper = Validate.checkNotNull(ad.wrapper, "Wrapper is required parameter.")
            val adSummary = WrapperAdSummary(wrapper)
            // The wrapper ad's sequence replaces the current value.
            sequence = ad.sequence
            errors.addAll(adSummary.errors)
            impressions.addAll(adSummary.impressions)
            extensions.addAll(adSummary.extensions)
            // Both sides' viewable impressions are combined; when only one side has one, it is kept.
            viewability = listOfNotNull(viewability, adSummary.viewableImpression).reduceOrNull(::mergeViewability)

            followAdditionalWrappers = adSummary.followAdditionalWrappers
            allowMultipleAds = adSummary.allowMultipleAds
            fallbackOnNoAd = adSummary.fallbackOnNoAd

            // merge creatives
            creatives.addAll(adSummary.companions)
            // Every creative is resolved against this wrapper's summary, including the companions
            // just added. Creatives stay in the list across merges, so earlier ones are resolved
            // again by each later wrapper.
            for (creative in creatives) {
                creative.resolve(adSummary)
            }

            adVerifications.addAll(adSummary.adVerifications)
            blockedAdCategories.addAll(adSummary.blockedAdCategories)
        }

        override fun toResult(): ResolvedAdResult {
            // The result wraps this state object itself.
            return ResolvedAdResult.ResolvedAdImpl(this)
        }
    }

    /**
     * Keeps the failing wrapper's errors and extensions together with the error that ended
     * resolution.
     */
    class ErrorState(wrapper: WrapperImpl, val error: VideoAdLoadError) : AdState() {
        val errors = wrapper.errors.toMutableList()
        val extensions: MutableList<VastNode> = wrapper.extensions.toMutableList()

        /**
         * Only errors and extensions are taken from the wrapper; its other data is not kept in
         * this state.
         */
        override fun merge(ad: AdImpl) {
            val wrapper = Validate.checkNotNull(ad.wrapper, "Wrapper is required parameter.")
            val adSummary = WrapperAdSummary(wrapper)
            errors.addAll(adSummary.errors)
            extensions.addAll(adSummary.extensions)
        }

        override fun toResult(): ResolvedAdResult {
            return ResolvedAdResult.FailedAd(this)
        }
    }

    /**
     * Called once for each wrapper ad folded in, and ad must carry a wrapper in both states.
     */
    abstract fun merge(ad: AdImpl)
    abstract fun toResult(): ResolvedAdResult
}
