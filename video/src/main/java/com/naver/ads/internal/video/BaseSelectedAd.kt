/*
 * Turns a resolved VAST ad into the selected-ad objects used for playback and event tracking. The
 * base class copies each ad-level property from the ResolvedAd when it is built and gets its
 * tracking from AdEventTracker with the given macros. One create overload only suggests a creative
 * and looks up its tracker. The other rebuilds the ad around optimized Linear media files and
 * returns a Linear or NonLinear subclass. optimizeLinear filters media files by allowed MIME type
 * and non-blank uri, puts streaming files first and sorts progressive files by bitrate.
 */
package com.naver.ads.internal.video

import android.os.Parcelable
import com.naver.ads.util.Validate
import com.naver.ads.video.BitrateComparators
import com.naver.ads.video.VideoAdMimeType
import com.naver.ads.video.VideoAdsOptimizationOptions
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedAdChoices
import com.naver.ads.video.vast.ResolvedAdPodInfo
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.ResolvedCreative
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.ResolvedNonLinear
import com.naver.ads.video.vast.SelectedAd
import com.naver.ads.video.vast.raw.AdSystem
import com.naver.ads.video.vast.raw.AdType
import com.naver.ads.video.vast.raw.Advertiser
import com.naver.ads.video.vast.raw.Category
import com.naver.ads.video.vast.raw.Delivery
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.MediaFile
import com.naver.ads.video.vast.raw.Pricing
import com.naver.ads.video.vast.raw.Verification
import com.naver.ads.video.vast.raw.ViewableImpression
import kotlinx.parcelize.Parcelize

internal sealed class BaseSelectedAd(ad: ResolvedAd, givenMacros: Map<String, String>) :
    AdEventTracker(ad, givenMacros),
    SelectedAd {

    final override val impressionUrlTemplates: List<String> =
        ad.impressionUrlTemplates
    final override val id: String? =
        ad.id
    final override val sequence: Int? =
        ad.sequence
    final override val adPodInfo: ResolvedAdPodInfo =
        ad.adPodInfo
    final override val adType: AdType =
        ad.adType
    final override val adServingId: String? =
        ad.adServingId
    final override val categories: List<Category> =
        ad.categories
    final override val expires: Int? =
        ad.expires
    final override val viewableImpression: ViewableImpression? =
        ad.viewableImpression
    final override val adSystem: AdSystem? =
        ad.adSystem
    final override val adTitle: String? =
        ad.adTitle
    final override val description: String? =
        ad.description
    final override val advertiser: Advertiser? =
        ad.advertiser
    final override val pricing: Pricing? =
        ad.pricing
    final override val survey: String? =
        ad.survey
    final override val errorUrlTemplates: List<String> =
        ad.errorUrlTemplates
    /**
     * A new list is taken at construction, so changes to ad.creatives made afterwards do not show
     * up here or in companions.
     */
    final override val creatives: List<ResolvedCreative> =
        ad.creatives.toMutableList()
    final override val extensions: List<Extension> =
        ad.extensions
    final override val adVerifications: List<Verification> =
        ad.adVerifications
    final override val blockedAdCategories: List<String> =
        ad.blockedAdCategories
    final override val followAdditionalWrappers: Boolean =
        ad.followAdditionalWrappers
    final override val allowMultipleAds: Boolean =
        ad.allowMultipleAds
    final override val fallbackOnNoAd: Boolean? =
        ad.fallbackOnNoAd
    final override val adChoices: ResolvedAdChoices? =
        ad.adChoices

    /**
     * Filters creatives again on every access instead of caching the result.
     */
    val companions: List<ResolvedCompanion>
        get() = creatives.filterIsInstance<ResolvedCompanion>()

    internal companion object {

        @JvmStatic
        fun create(
            ad: ResolvedAd,
            givenMacros: Map<String, String>,
        ): ResolvedSelectedAd {
            // A Linear anywhere in the list beats a NonLinear, even one that comes earlier. The
            // second create overload picks by list order instead.
            val creative = ad.creatives.filterIsInstance<ResolvedLinear>().getOrNull(0)
                ?: ad.creatives.filterIsInstance<ResolvedNonLinear>().getOrNull(0)
            // This tracker is built only to find the suggested creative's tracker; when there is
            // no Linear or NonLinear, both the creative and its tracker are null.
            val adEventTracker = AdEventTracker(ad, givenMacros)
            return ResolvedSelectedAd(
                ad = ad,
                givenMacros = givenMacros,
                suggestedCreative = creative,
                suggestedCreativeTracker = creative?.let { adEventTracker.findCreativeTracker(it) },
            )
        }

        @JvmStatic
        fun create(
            ad: ResolvedAd,
            givenMacros: Map<String, String>,
            optimizationOptions: VideoAdsOptimizationOptions,
        ): CreativeSelectedAd<*> {
            // companions come first, then every Linear (optimized) and NonLinear in order;
            // the first Linear or NonLinear found becomes the selected creative
            var linearAd: ResolvedLinear? = null
            var nonLinearAd: ResolvedNonLinear? = null
            // The rebuilt creative list keeps only Companion, Linear and NonLinear creatives; any
            // other ResolvedCreative subtype is dropped.
            val otherCreatives = ad.creatives.filterIsInstance<ResolvedCompanion>().toMutableList<ResolvedCreative>()

            ad.creatives.forEach {
                when (it) {
                    is ResolvedLinear -> {
                        // Every Linear is optimized and added to the list, not just the one that
                        // gets selected.
                        val optimizedLinear = optimizeLinear(it, optimizationOptions)
                        otherCreatives.add(optimizedLinear)
                        // Each guard checks both slots, so the first match locks the choice. For
                        // creatives [NonLinear, Linear], nonLinearAd is set, linearAd stays null,
                        // and the result is a NonLinearAdCreative.
                        if (linearAd == null && nonLinearAd == null) {
                            linearAd = optimizedLinear
                        }
                    }

                    is ResolvedNonLinear -> {
                        otherCreatives.add(it)
                        if (nonLinearAd == null && linearAd == null) {
                            nonLinearAd = it
                        }
                    }
                }
            }
            val impl = ResolvedAdResult.ResolvedAdImpl(ad = ad, newCreatives = otherCreatives)
            return when {
                linearAd != null -> {
                    // The media file is the first one left after optimizeLinear: a streaming file
                    // if any passed the filter, otherwise the first progressive file after
                    // sorting. If filtering removed every file, the value passed on is checked
                    // with Validate.checkNotNull.
                    LinearAdCreative(
                        ad = impl,
                        givenMacros = givenMacros,
                        creative = linearAd!!,
                        mediaFile = linearAd!!.mediaFiles.getOrNull(0)
                            .let { Validate.checkNotNull(it, "MediaFile is required.") },
                        maxBitrateKbps = optimizationOptions.maxBitrateKbps,
                    )
                }

                else -> {
                    // When the ad has neither a Linear nor a NonLinear, error throws an
                    // IllegalStateException.
                    NonLinearAdCreative(
                        ad = impl,
                        givenMacros = givenMacros,
                        creative = nonLinearAd ?: error("Required at least on of the following creatives: Linear, NonLinear."),
                    )
                }
            }
        }

        fun optimizeLinear(
            linear: ResolvedLinear,
            optimizationOptions: VideoAdsOptimizationOptions,
        ): ResolvedLinear {
            // keep media files with an allowed mime type and a uri; streaming ones first,
            // then progressive ones sorted by bitrate
            val mediaFiles = linear.mediaFiles.toMutableList()
            // Matching is an exact string comparison between each allowed VideoAdMimeType's
            // mimeType and the file's type. Files with a blank uri are also excluded.
            val allowedMimeTypes = optimizationOptions.mimeTypes
            val progressiveMediaFiles = mutableListOf<MediaFile>()
            val streamingMediaFiles = mutableListOf<MediaFile>()
            val filtered = mediaFiles.filter {
                allowedMimeTypes.map { adMimeType -> adMimeType.mimeType }.contains(it.type) && it.uri.isNotBlank()
            }
            filtered.forEach {
                val videoAdMimeType = VideoAdMimeType.fromMimeType(it.type)
                // Either signal is enough. A file marked progressive whose MIME type maps to a
                // STREAMING VideoAdMimeType still goes to the streaming list. If fromMimeType
                // returns null, only the file's own delivery is checked.
                val isStreaming = it.delivery == Delivery.STREAMING || videoAdMimeType?.delivery == Delivery.STREAMING
                when (isStreaming) {
                    true -> streamingMediaFiles.add(it)
                    else -> progressiveMediaFiles.add(it)
                }
            }
            // Only progressive files are sorted. Streaming files keep their original relative
            // order.
            progressiveMediaFiles.sortWith(BitrateComparators.bestBelowMaxBitrateFirst(optimizationOptions))
            // The copied list is reused as the output, so files that failed the filter are gone.
            // If none pass, the Linear ends up with no media files.
            mediaFiles.clear()
            mediaFiles.addAll(streamingMediaFiles + progressiveMediaFiles)
            // Wraps the original Linear and replaces only its media files.
            return ResolvedLinearImpl(
                linear = linear,
                newMediaFiles = mediaFiles,
            )
        }
    }

    /**
     * Used by the overload that only suggests a creative. Bitrate, dimensions and isLinear are
     * fixed at zero or false whatever the suggested creative is, so callers have to read
     * suggestedCreative and suggestedCreativeTracker themselves.
     */
    @Parcelize
    class ResolvedSelectedAd(
        val ad: ResolvedAd,
        val givenMacros: Map<String, String>,
        val suggestedCreative: ResolvedCreative?,
        val suggestedCreativeTracker: CreativeTracker?,
    ) : BaseSelectedAd(ad, givenMacros),
        Parcelable {
        override val linearBitrate: Int
            get() = 0
        override val linearWidth: Int
            get() = 0
        override val linearHeight: Int
            get() = 0
        override val nonLinearWidth: Int
            get() = 0
        override val nonLinearHeight: Int
            get() = 0
        override val isLinear: Boolean
            get() = false
    }

    /**
     * Base for results that always carry a selected creative and a non-null tracker. Because T is
     * declared out, a subclass can be returned as CreativeSelectedAd<*>.
     */
    sealed class CreativeSelectedAd<out T : ResolvedCreative>(ad: ResolvedAd, givenMacros: Map<String, String>) :
        BaseSelectedAd(ad, givenMacros) {
        abstract val creative: T
        abstract val tracker: CreativeTracker
    }
}
