package com.naver.ads.image

import com.naver.ads.internal.image.ImageCache

/**
 * Loads images for an app and the SDK's ads, through the memory cache.
 */
object ImageLoader {
    /**
     * Loads [request]'s image in the background; [callback] hears of it on the main thread, or at
     * once when the image is in memory.
     */
    @JvmStatic
    fun enqueue(request: ImageRequest, callback: ImageCallback) {
        ImageCache.loadAsync(request, callback)
    }
}
