package com.naver.ads.video

import android.os.Parcelable

/**
 * Where a [VideoAdsRequest]'s ads come from.
 */
sealed class VideoAdsRequestSource : Parcelable
