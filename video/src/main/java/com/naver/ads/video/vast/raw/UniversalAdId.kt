/*
 * A creative's universal ad ID; all three strings are required.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface UniversalAdId : Parcelable {
    val idRegistry: String
    val idValue: String
    val value: String
}
