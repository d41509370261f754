/*
 * LinearResolver copies both into each resolved icon's click fields.
 */
package com.naver.ads.video.vast.raw

interface IconClicks {
    val iconClickThrough: String?
    val iconClickTrackings: List<String>
}
