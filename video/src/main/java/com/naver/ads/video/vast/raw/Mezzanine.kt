/*
 * Parcelable view of a mezzanine file; unlike MediaFile, its delivery is required but its URI may
 * be null.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface Mezzanine : Parcelable {
    val delivery : Delivery
    val type : String
    val width : Int
    val height : Int
    val codec : String?
    val id : String?
    val fileSize : Int?
    val mediaType : MediaType
    val uri : String?
}
