/*
 * Parcelable view of a caption file's type, language and location, all nullable.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface ClosedCaptionFile : Parcelable {
    val type : String?
    val language : String?
    val uri : String?
}
