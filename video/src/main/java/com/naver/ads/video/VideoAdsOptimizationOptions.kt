/*
 * Implemented by VideoAdsRenderingOptions, whose defaults allow every mime type.
 */
package com.naver.ads.video

/**
 * Which media files an ad may play: those of [mimeTypes], best at or below [maxBitrateKbps] (-1 for
 * no limit).
 */
interface VideoAdsOptimizationOptions {
    val maxBitrateKbps: Int
    val mimeTypes: List<VideoAdMimeType>
}
