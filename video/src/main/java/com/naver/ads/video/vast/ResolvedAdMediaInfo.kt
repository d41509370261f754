/*
 * Groups the selected media file's URL, bitrate, size, type, delivery and bitrate cap; unlike the
 * neighbouring types it is not parcelable.
 */
package com.naver.ads.video.vast

import com.naver.ads.video.vast.raw.Delivery

data class ResolvedAdMediaInfo(
    val mediaUrl: String,
    val mediaBitrate: Int,
    val mediaWidth: Int,
    val mediaHeight: Int,
    val mediaType: String,
    val mediaDelivery: Delivery?,
    val maxBitrateKbps: Int,
)
