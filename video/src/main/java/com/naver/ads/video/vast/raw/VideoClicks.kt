/*
 * LinearResolver appends the wrappers' tracking and custom clicks to these lists.
 */
package com.naver.ads.video.vast.raw

interface VideoClicks {
    val clickThrough: String?
    val clickTrackings: List<String>
    val customClicks: List<String>
}
