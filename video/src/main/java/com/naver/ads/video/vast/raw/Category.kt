/*
 * The authority is required; the category code may be missing.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface Category : Parcelable {
    val authority: String
    val categoryCode: String?
}
