/*
 * The ad's advertiser; both fields may be missing.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface Advertiser : Parcelable {
    val id: String?
    val name: String?
}
