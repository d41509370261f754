/*
 * Stores image bytes as files through the DiskLruCache base, which calls readFromFile and
 * writeToFile for the byte conversion. Reads load a whole file into memory, and writes replace a
 * file's contents with the given array.
 */
package com.naver.ads.internal.image

import com.naver.ads.NasLogger
import com.naver.ads.persistence.cache.DiskLruCache
import java.io.File

internal class ImageBytesDiskCache @JvmOverloads constructor(
    cacheDir: String = CACHE_DIR_NAME,
    maxSize: Long = DEFAULT_MAX_SIZE,
    diskSpaceAllocationRatio: Float = DEFAULT_SPACE_RATIO
) : DiskLruCache<ByteArray>(cacheDir, maxSize, diskSpaceAllocationRatio) {
    /**
     * Any read failure is logged and turned into null rather than thrown.
     */
    override fun readFromFile(file: File): ByteArray? {
        try {
            // use closes the stream even when readBytes throws, so the failure reaches the catch
            // with the file already closed.
            return file.inputStream().use {
                it.readBytes()
            }
        } catch (e: Exception) {
            NasLogger.w(LOG_TAG, "Failed to read file. ${e.message}")
            return null
        }
    }

    /**
     * Unlike reads, write failures propagate to the caller.
     */
    override fun writeToFile(file: File, value: ByteArray) {
        // outputStream truncates any existing file first, and use closes it after writing or on an
        // exception.
        file.outputStream().use {
            it.write(value)
        }
    }

    private companion object {
        val LOG_TAG: String = ImageBytesDiskCache::class.java.simpleName
        const val CACHE_DIR_NAME = "gfp_image_bytes_cache"
        /**
         * 1024 * 1024 * 200 = 209,715,200 bytes.
         */
        const val DEFAULT_MAX_SIZE = 1024 * 1024 * 200L
        const val DEFAULT_SPACE_RATIO = 0.02F
    }
}
