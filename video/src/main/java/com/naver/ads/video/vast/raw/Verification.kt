/*
 * Parcelable verification entry: vendor, script resource, not-executed URL and parameters, all
 * nullable.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface Verification : Parcelable {
    val vendor : String?
    val javaScriptResource : JavaScriptResource?
    val verificationNotExecutedUrl : String?
    val verificationParameters : String?
}
