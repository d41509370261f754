/*
 * An implementation keeps only what it parcels; the test's Content holds its position in a
 * companion object instead.
 */
package com.naver.ads.video.player

import android.os.Parcelable
import com.naver.ads.video.VideoProgressUpdate

/**
 * The app's content position, by which in-stream ads are scheduled. It travels inside a
 * VideoAdsRequest, so it is parcelable.
 */
interface ContentProgressProvider : Parcelable {
    fun getContentProgress(): VideoProgressUpdate
}
