/*
 * Groups non-linear creatives with a list of tracking entries.
 */
package com.naver.ads.video.vast.raw

interface NonLinearAds {
    val nonLinears: List<NonLinearAd>
    val trackingEvents: List<Tracking>
}
