package com.naver.ads.video.player

import androidx.annotation.IntRange
import androidx.annotation.WorkerThread
import com.naver.ads.video.player.provider.VideoPlayerProvider
import java.io.IOException

/**
 * Manages the video cache.
 */
public interface VideoCacheManager {
    /**
     * The setter parameter must be 0 or greater; the value is in megabytes.
     */
    @setparam:IntRange(from = 0)
    public var cacheSizeMb: Int
    public var cacheDir: String

    /**
     * This method must be invoked in the background thread, not on the main/UI thread.
     *
     * @throws IOException
     */
    @WorkerThread
    @Throws(IOException::class)
    public fun deleteCache()

    public companion object {
        // Defaults are 100 MB and a cache directory named "videoCache".
        public const val DEFAULT_CACHE_SIZE_MB = 100
        public const val DEFAULT_CACHE_DIR = "videoCache"

        /**
         * Gets the cache manager of the first [VideoPlayerProvider].
         *
         * @return [VideoCacheManager]
         */
        @JvmStatic
        public val instance: VideoCacheManager?
            get() = VideoPlayerProvider.first.getCacheManager()
    }
}
