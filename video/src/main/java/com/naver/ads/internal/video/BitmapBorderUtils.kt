package com.naver.ads.internal.video

import android.graphics.Bitmap
import android.graphics.Color

// Samples the corners, edge midpoints and center; returns null if all of them are fully transparent.
internal fun Bitmap.nullIfBorderTransparent(): Bitmap? {
    if (isRecycled || width <= 0 || height <= 0) return null
    // Width 100 samples x = 0, 50, 99; width 1 samples column 0 three times.
    val xArray = intArrayOf(0, width / 2, width - 1)
    val yArray = intArrayOf(0, height / 2, height - 1)
    // Any exception while sampling makes the check count as not transparent, so the bitmap is
    // returned rather than dropped.
    if (runCatching {
            xArray.forEach { x ->
                yArray.forEach { y ->
                    if (Color.alpha(getPixel(x, y)) != 0) return@runCatching false
                }
            }
            return@runCatching true
        }.getOrElse { false }
    ) {
        return null
    }
    return this
}

internal fun Bitmap.filterTransparentBitmap(): Bitmap? = nullIfBorderTransparent()
