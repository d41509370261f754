/*
 * Each value pairs a MIME string with its delivery: progressive for the file formats, streaming
 * for the HLS and DASH playlists.
 */
package com.naver.ads.video

import com.naver.ads.video.vast.raw.Delivery

/**
 * A media type the player can play, and how it is delivered where the type says so.
 */
enum class VideoAdMimeType(val mimeType: String, val delivery: Delivery?) {
    VIDEO_MP4("video/mp4", Delivery.PROGRESSIVE),
    VIDEO_WEBM("video/webm", Delivery.PROGRESSIVE),
    VIDEO_3GPP("video/3gpp", Delivery.PROGRESSIVE),
    APPLICATION_M3U8("application/x-mpegURL", Delivery.STREAMING),
    APPLICATION_DASH("application/dash+xml", Delivery.STREAMING);

    companion object {
        @JvmStatic
        fun fromMimeType(type: String): VideoAdMimeType? = values().firstOrNull { it.mimeType.equals(type, true) }
    }
}
