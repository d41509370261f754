/*
 * Read-only view of one creative, which may hold linear, nonlinear or companion content, each
 * nullable.
 */
package com.naver.ads.video.vast.raw

interface Creative {
    val id : String?
    val adId : String?
    val sequence : Int?
    val apiFramework : String?
    val universalAdIds : List<UniversalAdId>
    val creativeExtensions : List<Extension>
    val linear : Linear?
    val nonLinearAds : NonLinearAds?
    val companionAds : CompanionAds?
}
