/*
 * A tracking URL for one VAST event; the offset stays text, or null.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface Tracking : Parcelable {
    val event: VastEvent
    val offset: String?
    val url: String
}
