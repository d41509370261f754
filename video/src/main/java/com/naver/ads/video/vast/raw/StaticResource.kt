/*
 * Parcelable static resource: a required creative type plus optional content.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface StaticResource : Parcelable {
    val creativeType : String
    val content : String?
}
