/*
 * Models the outcome of resolving one VAST ad as a sealed pair: a successful ad or a failed one.
 * ResolvedAdImpl is a parcelable data class that implements ResolvedAd. It is built either from an
 * AdState.InlineState builder, which maps each creative to its resolved form, or by copying an
 * existing ResolvedAd with replacement creatives. FailedAd keeps only the error, the error URL
 * templates and the extensions of an AdState.ErrorState. adChoices and adPodInfo are vars, so they
 * can still be assigned after an ad is built.
 */
package com.naver.ads.internal.video

import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedAdChoices
import com.naver.ads.video.vast.ResolvedAdPodInfo
import com.naver.ads.video.vast.ResolvedCreative
import com.naver.ads.video.vast.raw.AdSystem
import com.naver.ads.video.vast.raw.AdType
import com.naver.ads.video.vast.raw.Advertiser
import com.naver.ads.video.vast.raw.Category
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.Pricing
import com.naver.ads.video.vast.raw.Verification
import com.naver.ads.video.vast.raw.ViewableImpression
import kotlinx.parcelize.Parcelize

/**
 * Being sealed, this class can only be subclassed inside its own module and package; the two
 * nested classes cover the success and the failure outcome.
 */
internal sealed class ResolvedAdResult {

    /**
     * Parcelize writes and reads only the primary constructor properties, so the vars adChoices
     * and adPodInfo travel with the ad as well. The secondary constructors just feed this primary
     * one. Data class equality also covers those vars, so reassigning either one changes equals
     * and hashCode.
     */
    @Parcelize
    internal data class ResolvedAdImpl(
        override val id: String?,
        override val sequence: Int?,
        override val adType: AdType,
        override val adServingId: String?,
        override val categories: List<Category>,
        override val expires: Int?,
        override val viewableImpression: ViewableImpression?,
        override val adSystem: AdSystem?,
        override val adTitle: String?,
        override val description: String?,
        override val advertiser: Advertiser?,
        override val pricing: Pricing?,
        override val survey: String?,
        override val errorUrlTemplates: List<String>,
        override val impressionUrlTemplates: List<String>,
        override val creatives: List<ResolvedCreative>,
        override val extensions: List<Extension>,
        override val adVerifications: List<Verification>,
        override val blockedAdCategories: List<String>,
        override val followAdditionalWrappers: Boolean,
        override val allowMultipleAds: Boolean,
        override val fallbackOnNoAd: Boolean?,
        override var adChoices: ResolvedAdChoices? = null,
        override var adPodInfo: ResolvedAdPodInfo = ResolvedAdPodInfoImpl()
    ) : ResolvedAdResult(), ResolvedAd {

        /**
         * Copies every field of an existing ad, its pod info included, but swaps in newCreatives.
         */
        constructor(ad: ResolvedAd, newCreatives: List<ResolvedCreative>) : this(
            ad.id,
            ad.sequence,
            ad.adType,
            ad.adServingId,
            ad.categories,
            ad.expires,
            ad.viewableImpression,
            ad.adSystem,
            ad.adTitle,
            ad.description,
            ad.advertiser,
            ad.pricing,
            ad.survey,
            ad.errorUrlTemplates,
            ad.impressionUrlTemplates,
            newCreatives,
            ad.extensions,
            ad.adVerifications,
            ad.blockedAdCategories,
            ad.followAdditionalWrappers,
            ad.allowMultipleAds,
            ad.fallbackOnNoAd,
            ad.adChoices,
            ad.adPodInfo
        )

        /**
         * Arguments are positional, so each builder field lands in the parameter at the same
         * index. Reordering either list silently remaps values. adChoices and adPodInfo keep their
         * defaults.
         */
        constructor(builder: AdState.InlineState) : this(
            builder.adId,
            builder.sequence,
            builder.adType,
            builder.adServingId,
            builder.categories,
            builder.expires,
            builder.viewability,
            builder.adSystem,
            builder.adTitle,
            builder.description,
            builder.advertiser,
            builder.pricing,
            builder.survey,
            builder.errors,
            builder.impressions,
            builder.creatives.map { it.resolved }.toMutableList(),
            builder.extensions,
            builder.adVerifications,
            builder.blockedAdCategories.toList(),
            builder.followAdditionalWrappers,
            builder.allowMultipleAds,
            builder.fallbackOnNoAd
        )

        /**
         * This replaces the data class default, which would start with the class name, by the
         * prefix "Resolved(". It then lists all 24 properties in declaration order. A property
         * added to the constructor will not show up here unless it is added to this string by
         * hand.
         */
        override fun toString(): String =
            "Resolved(id=$id, sequence=$sequence, adType=$adType, adServingId=$adServingId, " +
                "categories=$categories, expires=$expires, viewableImpression=$viewableImpression, " +
                "adSystem=$adSystem, adTitle=$adTitle, description=$description, advertiser=$advertiser, " +
                "pricing=$pricing, survey=$survey, errorUrlTemplates=$errorUrlTemplates, " +
                "impressionUrlTemplates=$impressionUrlTemplates, creatives=$creatives, extensions=$extensions, " +
                "adVerifications=$adVerifications, blockedAdCategories=$blockedAdCategories, " +
                "followAdditionalWrappers=$followAdditionalWrappers, allowMultipleAds=$allowMultipleAds, " +
                "fallbackOnNoAd=$fallbackOnNoAd, adChoices=$adChoices, adPodInfo=$adPodInfo)"
    }

    /**
     * Unlike ResolvedAdImpl, this is neither a data class nor parcelized, so two instances are
     * equal only if they are the same object. Every ErrorState field other than the three read
     * below is dropped.
     */
    internal class FailedAd(
        builder: AdState.ErrorState
    ) : ResolvedAdResult(), AdResult {
        /**
         * Each of these three properties is read once from the builder at construction, and later
         * reassignment of the builder's field does not reach it.
         */
        override val error: VideoAdLoadError = builder.error
        /**
         * The builder's list reference is stored as is rather than copied, unlike
         * blockedAdCategories in the inline constructor.
         */
        override val errorUrlTemplates: List<String> = builder.errors
        /**
         * The extensions list is also shared with the builder, so later changes to that list's
         * contents show through here.
         */
        override val extensions: List<Extension> = builder.extensions
    }
}
