/*
 * Read-only view of a wrapper ad that points onward through a required ad tag URI, with flags,
 * impressions, verifications and creatives.
 */
package com.naver.ads.video.vast.raw

interface Wrapper {
    val followAdditionalWrappers : Boolean
    val allowMultipleAds : Boolean
    /**
     * Of the three flags, only this one is nullable.
     */
    val fallbackOnNoAd : Boolean?
    val impressions : List<String>
    val vastAdTagUri : String
    val adSystem : AdSystem?
    val errors : List<String>
    val viewableImpression : ViewableImpression?
    val adVerifications : List<Verification>
    val extensions : List<Extension>
    val creatives : List<Creative>
    val blockedAdCategories: List<String>
}
