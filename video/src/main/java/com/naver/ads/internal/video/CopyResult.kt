/*
 * Maps a PixelCopy result code to an outcome, then picks the bitmap to show: the copied bitmap,
 * the last frame or a fallback. Build the outcome with fromCopyResult before calling resolveFrame
 * on it.
 */
package com.naver.ads.internal.video

import android.graphics.Bitmap
import android.view.PixelCopy

sealed class CopyResult {

    data class Success(val bitmap: Bitmap) : CopyResult()

    object Skipped : CopyResult()
    object Cancelled : CopyResult()
    data class Failed(val result: Int) : CopyResult()
    object Unavailable : CopyResult()

    /**
     * A Success whose bitmap filterTransparentBitmap turns into null still yields lastFrame. The
     * fallback lambda runs only for Unavailable or Failed when lastFrame is null.
     */
    fun resolveFrame(lastFrame: Bitmap?, fallback: () -> Bitmap?): Bitmap? {
        return when (this) {
            is Success -> bitmap.filterTransparentBitmap() ?: lastFrame
            is Skipped -> lastFrame
            is Cancelled -> lastFrame
            is Unavailable, is Failed -> {
                if (lastFrame != null) {
                    lastFrame
                } else {
                    // The fallback bitmap also passes through filterTransparentBitmap, so this
                    // branch can still return null.
                    fallback()?.let { fallbackBitmap ->
                        fallbackBitmap.filterTransparentBitmap()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Null means no copy code and gives Skipped. SUCCESS gives Success and ERROR_SOURCE_NO_DATA
         * gives Cancelled. Any other code is kept in Failed.
         */
        fun fromCopyResult(bitmap: Bitmap, copyResult: Int?): CopyResult {
            return when {
                copyResult == null -> Skipped
                copyResult == PixelCopy.SUCCESS -> Success(bitmap)
                copyResult == PixelCopy.ERROR_SOURCE_NO_DATA -> Cancelled
                else -> Failed(copyResult)
            }
        }
    }
}
