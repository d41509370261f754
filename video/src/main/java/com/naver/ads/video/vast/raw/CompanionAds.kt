/*
 * Groups companion ads with a nullable rule for when they are required.
 */
package com.naver.ads.video.vast.raw

import com.naver.ads.video.vast.ResolvedCompanion

interface CompanionAds {
    val required : ResolvedCompanion.Required?
    val companions : List<CompanionAd>
}
