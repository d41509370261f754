/*
 * Describes a resolved ad as a read-only, parcelable contract that also supplies impression
 * tracking through ImpressionTrackingProvider. Nullable members may be absent, while list members
 * are non-null and may be empty.
 */
package com.naver.ads.video.vast

import android.os.Parcelable
import com.naver.ads.video.player.ImpressionTrackingProvider
import com.naver.ads.video.vast.raw.AdSystem
import com.naver.ads.video.vast.raw.AdType
import com.naver.ads.video.vast.raw.Advertiser
import com.naver.ads.video.vast.raw.Category
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.Pricing
import com.naver.ads.video.vast.raw.Verification
import com.naver.ads.video.vast.raw.ViewableImpression

interface ResolvedAd : ImpressionTrackingProvider, Parcelable {
    val id: String?
    val sequence: Int?
    val adPodInfo: ResolvedAdPodInfo
    val adType: AdType
    val adServingId: String?
    val categories: List<Category>
    val expires: Int?
    val viewableImpression: ViewableImpression?
    val adSystem: AdSystem?
    val adTitle: String?
    val description: String?
    val advertiser: Advertiser?
    val pricing: Pricing?
    val survey: String?
    val errorUrlTemplates: List<String>
    val creatives: List<ResolvedCreative>
    val extensions: List<Extension>
    val adVerifications: List<Verification>
    val blockedAdCategories: List<String>
    /**
     * Only fallbackOnNoAd is nullable among these flags, so it alone may be left unset.
     */
    val followAdditionalWrappers: Boolean
    val allowMultipleAds: Boolean
    val fallbackOnNoAd: Boolean?
    val adChoices: ResolvedAdChoices?
}
