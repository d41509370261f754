package com.naver.ads.video

import com.naver.ads.video.vast.raw.MediaFile

/**
 * Provides comparators for ordering video bitrates with priority-based rules.
 *
 * This object defines two primary comparison strategies for video bitrates:
 * 1. Prioritizing the highest bitrate at or below a maximum limit, followed by the bitrates above it, lowest first
 * 2. Sorting bitrates in ascending or descending order
 *
 * Comparators are provided in several forms for flexibility in different use cases.
 */
object BitrateComparators {

    /**
     * Creates a [bestBelowMaxBitrateFirst] comparator using the maximum bitrate from the provided options.
     *
     * @param optimizationOptions The options containing the maximum bitrate limit
     * @return A comparator for [MediaFile] objects ordered by bitrate
     */
    fun bestBelowMaxBitrateFirst(optimizationOptions: VideoAdsOptimizationOptions): Comparator<MediaFile> {
        // Orders media files by bitrate alone. For example, with maxBitrateKbps 1000, the bitrates
        // 500, 800, 1200 and 2000 sort as 800, 500, 1200, 2000. Files with the same bitrate keep
        // no defined relative order here.
        return compareBy(bestBelowMaxBitrateFirst(optimizationOptions.maxBitrateKbps)) { it.bitrate }
    }

    /**
     * Creates a comparator that prioritizes:
     * 1. Bitrates at or below the specified maximum bitrate
     * 2. Among those, the highest first
     * 3. Bitrates above the maximum come after them, lowest first
     *
     * @param maxBitrate The maximum bitrate limit (in kbps)
     * @return A comparator for [Int] bitrates
     */
    fun bestBelowMaxBitrateFirst(maxBitrate: Int): Comparator<Int> {
        // Bitrates within the limit compare equal here and are ordered by the tie-breaker. A
        // negative limit (UNLIMITED_MAX_BITRATE_KBPS) holds every bitrate.
        return compareBy<Int> { if (maxBitrate < 0 || it <= maxBitrate) -1 else it }
            .then(bestQualityFirst)
    }

    /**
     * Comparator that sorts bitrates in ascending order (lowest first).
     */
    val lowestFirst: Comparator<Int> = naturalOrder()

    /**
     * Comparator that sorts bitrates in descending order (highest first).
     */
    val bestQualityFirst: Comparator<Int> = reverseOrder()
}
