/*
 * Parcelable price with a required model and currency but optional price text.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface Pricing : Parcelable {
    val model : String
    val currency : String
    val price : String?
}
