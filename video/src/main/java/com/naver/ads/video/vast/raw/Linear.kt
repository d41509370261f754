/*
 * Read-only view of linear ad content: timing, media files, tracking, clicks and icons.
 */
package com.naver.ads.video.vast.raw

interface Linear {
    val skipOffset : Long

    val duration : Long

    val mediaFiles : MediaFiles?

    val adParameters : AdParameters?

    val trackingEvents : List<Tracking>

    val videoClicks : VideoClicks?

    val icons : List<Icon>
}
