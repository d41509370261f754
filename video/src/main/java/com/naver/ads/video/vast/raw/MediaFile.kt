/*
 * Parcelable view of one media file with its format, size, bitrates and location.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface MediaFile : Parcelable {
    val delivery : Delivery?
    val type : String
    val width : Int
    val height : Int
    val codec : String?
    val id : String?
    val bitrate : Int
    val minBitrate : Int?
    val maxBitrate : Int?
    val scalable : Boolean?
    val maintainAspectRatio : Boolean?
    val apiFramework : String?
    val fileSize : Int?
    val mediaType : MediaType
    /**
     * Type, size, bitrate, media type and URI are non-null; the other attributes may be absent.
     */
    val uri : String
}
