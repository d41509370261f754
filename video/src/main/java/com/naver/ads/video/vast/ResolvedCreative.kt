/*
 * Holds the data every resolved creative exposes: identifiers, sequence, API framework, universal
 * ad IDs, extensions, tracking events and click tracking, and it is Parcelable so it can be
 * written to a Parcel.
 */
package com.naver.ads.video.vast

import android.os.Parcelable
import com.naver.ads.video.player.ClickTrackingProvider
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.Tracking
import com.naver.ads.video.vast.raw.UniversalAdId

interface ResolvedCreative : ClickTrackingProvider, Parcelable {
    val id: String?
    val adId: String?
    val sequence: Int?
    val apiFramework: String?
    val universalAdIds: List<UniversalAdId>
    val creativeExtensions: List<Extension>
    val trackingEvents: List<Tracking>
}
