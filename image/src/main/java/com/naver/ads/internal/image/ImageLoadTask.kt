package com.naver.ads.internal.image

import android.graphics.Bitmap
import com.naver.ads.deferred.DeferredExecutors
import com.naver.ads.deferred.DeferredNode
import com.naver.ads.deferred.DeferredQueue
import com.naver.ads.image.ImageCallback
import com.naver.ads.image.ImageRequest

/**
 * Loads one image: from the disk cache when it is used and holds the bytes, else from the network
 * (keeping the bytes on disk when it is used), then decodes, transforms in order, keeps the
 * bitmap in memory and tells [callback] on the main thread.
 */
internal class ImageLoadTask(
    queue: DeferredQueue,
    private val request: ImageRequest,
    callback: ImageCallback? = null,
    private val enableDiskCache: Boolean = false,
) : DeferredNode<Bitmap>(queue) {
    init {
        callback?.let {
            deferred.addSuccessCallback({ bitmap -> it.onResponse(request, bitmap) }, DeferredExecutors.UI_THREAD_EXECUTOR)
                .addFailureCallback({ e -> it.onFailure(request, e) }, DeferredExecutors.UI_THREAD_EXECUTOR)
        }
    }

    override fun call(): Bitmap {
        val cachedBytes = if (enableDiskCache) ImageCache.diskCache.get(request.keyWithoutTransformation) else null
        val fetchResult = if (cachedBytes != null) {
            InputStreamResult(cachedBytes.inputStream())
        } else {
            val fetched = ImageFetcher.Builder().request(request).build()
            if (enableDiskCache) {
                val bytes = when (fetched) {
                    is InputStreamResult -> fetched.bodyStream.use { it.readBytes() }
                }
                ImageCache.diskCache.put(request.keyWithoutTransformation, bytes)
                InputStreamResult(bytes.inputStream())
            } else {
                fetched
            }
        }
        val bitmap = request.transformations.fold(request.decoder.create(fetchResult).decode()) { bitmap, transformation ->
            transformation.transform(bitmap)
        }
        synchronized(ImageCache.memoryCache) { ImageCache.memoryCache.put(request.key, bitmap) }
        return bitmap
    }
}
