/*
 * Serves images from a shared in-memory bitmap LRU first, and falls back to ImageLoadTask jobs on
 * deferred queues when the key misses. The blocking path uses the IO queue with a timed wait, or
 * the immediate queue with an open-ended wait. The async paths enqueue misses on the IO queue and
 * report results through the callback. On a memory hit with disk caching enabled, the fetched raw
 * bytes are written in the background to a disk cache keyed without transformation. Both caches
 * are created lazily on first access, and each read here locks the memory cache on itself.
 */
package com.naver.ads.internal.image

import android.graphics.Bitmap
import android.util.LruCache
import androidx.annotation.WorkerThread
import com.naver.ads.NasLogger
import com.naver.ads.deferred.DeferredQueue
import com.naver.ads.deferred.Deferrer
import com.naver.ads.image.ImageCallback
import com.naver.ads.image.ImageRequest
import com.naver.ads.util.Validate
import java.util.concurrent.TimeUnit

internal object ImageCache {

    /**
     * Counted in kilobytes because BitmapCache sizes entries by byteCount / 1024, so this allows
     * 20 * 1024 = 20480 KB.
     */
    private const val MEMORY_CACHE_SIZE_KB = 20 * 1024 // 20MB

    private val ioQueue: DeferredQueue = DeferredQueue.IO_DEFERRED_QUEUE

    @JvmStatic
    val memoryCache: LruCache<String, Bitmap> by lazy { createMemoryCache() }

    @JvmStatic
    val diskCache: ImageBytesDiskCache by lazy { createDiskCache() }

    @JvmStatic
    @WorkerThread
    fun loadBitmap(
        request: ImageRequest,
        timeoutMillis: Long,
        enableDiskCache: Boolean = false
    ): Bitmap {
        Validate.checkNotMainThread()

        // Locks on the cache object itself, and a hit returns at once without creating a task.
        val memCacheResult = synchronized(memoryCache) { memoryCache.get(request.key) }
        if (memCacheResult != null) {
            if (enableDiskCache) {
                cacheInBackground(request)
            }
            return memCacheResult
        }

        // A positive timeout bounds the wait on the IO queue; zero or a negative value uses the
        // immediate queue and waits with no limit.
        return if (timeoutMillis > 0) {
            ImageLoadTask(DeferredQueue.IO_DEFERRED_QUEUE, request, enableDiskCache = enableDiskCache)
                .apply { DeferredQueue.IO_DEFERRED_QUEUE.enqueue(this) }
                .get(timeoutMillis, TimeUnit.MILLISECONDS)
        } else {
            ImageLoadTask(DeferredQueue.IMMEDIATE_DEFERRED_QUEUE, request, enableDiskCache = enableDiskCache)
                .apply { DeferredQueue.IMMEDIATE_DEFERRED_QUEUE.enqueue(this) }
                .get()
        }
    }

    @JvmStatic
    fun loadAsync(
        request: ImageRequest,
        callback: ImageCallback,
        enableDiskCache: Boolean = false
    ) {
        val result = synchronized(memoryCache) { memoryCache.get(request.key) }
        if (result != null) {
            // On a hit the callback runs synchronously on the caller's thread, before any
            // background disk write is started.
            callback.onResponse(request, result)
            if (enableDiskCache) {
                cacheInBackground(request)
            }
            return
        }
        ioQueue.enqueue(ImageLoadTask(ioQueue, request, callback, enableDiskCache = enableDiskCache))
    }

    @JvmStatic
    fun loadAllAsync(
        requests: Collection<ImageRequest>,
        callback: ImageCallback,
        enableDiskCache: Boolean = false
    ) {
        Validate.checkCollectionElementsNotNull(requests, "image requests")
        val tasks = mutableListOf<ImageLoadTask>()
        for (request in requests) {
            val result = synchronized(memoryCache) { memoryCache.get(request.key) }
            if (result != null) {
                callback.onResponse(request, result)
                if (enableDiskCache) {
                    cacheInBackground(request)
                }
                continue
            }
            tasks.add(ImageLoadTask(ioQueue, request, callback, enableDiskCache = enableDiskCache))
        }
        // Misses are collected and enqueued as one batch, and nothing is enqueued when every
        // request hit memory.
        if (tasks.isNotEmpty()) {
            ioQueue.enqueue(tasks)
        }
    }

    private fun cacheInBackground(request: ImageRequest) {
        Deferrer.callInBackground {
            saveToDiskCache(request, this@ImageCache)
        }
    }
    
    private fun saveToDiskCache(request: ImageRequest, cache: ImageCache) {
        // Skips fetching when bytes for the untransformed key are already in the disk cache.
        if (diskCache.get(request.keyWithoutTransformation) != null) {
            return
        }
        try {
            val bodyStream = when (val result = ImageFetcher.Builder().request(request).build()) {
                is InputStreamResult -> result.bodyStream
            }
            val cacheBytes = bodyStream.use { it.readBytes() }
            diskCache.put(request.keyWithoutTransformation, cacheBytes)
        } catch (e: Exception) {
            NasLogger.w(
                cache.javaClass.simpleName,
                "Failed to cache image to disk cache. ${e.message}"
            )
        }
    }

    private fun createMemoryCache(): LruCache<String, Bitmap> {
        return BitmapCache(MEMORY_CACHE_SIZE_KB)
    }

    private fun createDiskCache(): ImageBytesDiskCache {
        return ImageBytesDiskCache()
    }
}
