package com.naver.ads.video

import kotlin.jvm.JvmField
import kotlin.math.roundToLong

/**
 * Reports the playback progress of a video.
 */
data class VideoProgressUpdate(
    val currentTimeMillis: Long,
    val bufferedTimeMillis: Long,
    val durationTimeMillis: Long,
) {
    /**
     * Elapsed time of video playback converted to seconds.
     */
    val currentTimeSecond: Long = if (currentTimeMillis > 0L) {
        (currentTimeMillis / 1000.0).roundToLong()
    } else {
        -1L
    }

    /**
     * All fields are -1, so currentTimeSecond is also -1. A current time of 0 gives -1 as well,
     * and 1500 ms rounds to 2.
     */
    companion object {
        /**
         * Exposed to Java as a static field rather than through a companion getter.
         */
        @JvmField
        val NOT_READY: VideoProgressUpdate = VideoProgressUpdate(-1L, -1L, -1L)
    }
}
