/*
 * Parcelable pod position of a resolved ad; the defaults describe a single ad, first of one, at
 * zero offset.
 */
package com.naver.ads.internal.video

import android.os.Parcelable
import com.naver.ads.video.vast.ResolvedAdPodInfo
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class ResolvedAdPodInfoImpl(
    override val adPosition: Int = 1,
    override val totalAds: Int = 1,
    override val timeOffsetMillis: Long = 0
) : ResolvedAdPodInfo, Parcelable
