package com.naver.ads.image

import android.graphics.Bitmap

/**
 * Hears of an image request's outcome, on the main thread.
 */
interface ImageCallback {
    fun onResponse(request: ImageRequest, response: Bitmap)

    fun onFailure(request: ImageRequest, e: Exception)
}
