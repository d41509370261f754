/*
 * Parcelable view of an interactive creative file's type, framework, location and duration flag.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface InteractiveCreativeFile : Parcelable {
    val type : String?
    val apiFramework : String?
    val variableDuration : Boolean?
    val uri : String?
}
