/*
 * Only apiFramework is required; browserOptional and uri may be null.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface JavaScriptResource : Parcelable {
    val apiFramework: String
    val browserOptional: Boolean?
    val uri: String?
}
