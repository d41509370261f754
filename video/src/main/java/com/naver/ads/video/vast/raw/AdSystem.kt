/*
 * Parcelable view of an ad system's server name and version, both nullable.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface AdSystem : Parcelable {
    val version : String?
    val adServerName : String?
}
