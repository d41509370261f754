package com.naver.ads.image.tramsform

import android.graphics.Bitmap

/**
 * Changes a loaded bitmap; [key] tells its kind and settings apart in the cache's keys.
 */
interface Transformation {
    val key: String

    fun transform(input: Bitmap): Bitmap
}
