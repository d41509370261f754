/*
 * Declares parcelable pod placement: ad position, total ad count and time offset in milliseconds.
 */
package com.naver.ads.video.vast

import android.os.Parcelable

interface ResolvedAdPodInfo : Parcelable {

    val adPosition: Int

    val totalAds: Int

    val timeOffsetMillis: Long
}
