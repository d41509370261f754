package com.naver.ads.persistence.cache

import android.os.StatFs
import androidx.annotation.WorkerThread
import com.naver.ads.NasLogger
import com.naver.ads.deferred.Deferrer
import com.naver.ads.internal.SdkContextHolder
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.concurrent.write

/**
 * Abstract base class for disk-based LRU cache implementation.
 *
 * This class provides file-based persistent storage with LRU eviction strategy and
 * per-file read-write locking for concurrent access. It leverages the Android file
 * system's last modified time as timestamp for access tracking, eliminating the
 * need for separate metadata storage.
 *
 * Subclasses must implement serialization and deserialization logic.
 *
 * @param T The type of value to cache.
 * @property cacheDir The name of the cache directory inside the app's cache directory.
 * @param fallbackSizeLimit Maximum cache size in bytes when disk calculation fails.
 * @param diskRatio Ratio of available disk space to use for cache.
 */
abstract class DiskLruCache<T>(
    private val cacheDir: String,
    fallbackSizeLimit: Long,
    diskRatio: Float,
) {
    private val rwLock = ReentrantReadWriteLock()
    private val fileLocks = ConcurrentHashMap<String, ReentrantReadWriteLock>()
    private val accessTimes = ConcurrentHashMap<String, Long>()
    private val cacheDirectoryLazy: Lazy<File?> = lazy {
        val context = SdkContextHolder.context ?: return@lazy null
        try {
            val dir = File(context.cacheDir, cacheDir)
            // mkdirs() returns false when the directory already exists, so exists() is also
            // checked. Because lazy keeps its first result, a null here stays null for this
            // instance.
            if (dir.mkdirs() || dir.exists()) dir else null
        } catch (e: Exception) {
            NasLogger.w(TAG, "Failed to create cache directory", e)
            null
        }
    }

    val cacheDirectory: File?
        get() = cacheDirectoryLazy.value

    private val cacheSizeLimitLazy: Lazy<Long> = lazy {
        try {
            val path = cacheDirectory?.absolutePath
            (StatFs(path).availableBytes * diskRatio).toLong().coerceAtMost(fallbackSizeLimit)
        } catch (e: Exception) {
            fallbackSizeLimit
        }
    }

    val cacheSizeLimit: Long
        get() = cacheSizeLimitLazy.value

    /**
     * Retrieves a value from the cache.
     *
     * @param key Unique identifier for cache.
     * @return The cached value, or `null` if not found.
     */
    @WorkerThread
    fun get(key: String): T? {
        val fileName = key.toHashKey()
        val lock = getFileLock(fileName).readLock()
        lock.withLock {
            return try {
                val cacheFile = File(cacheDirectory, fileName)
                if (cacheFile.exists()) {
                    val accessTime = System.currentTimeMillis()
                    // The in-memory time is updated at once, while the file timestamp is synced
                    // later in the background, so trimToSize reads this map first.
                    accessTimes[fileName] = accessTime
                    recordAccess(cacheFile, fileName, accessTime)
                    readFromFile(cacheFile)
                } else {
                    null
                }
            } catch (e: Exception) {
                NasLogger.w(TAG, "Failed to read from disk cache", e)
                null
            }
        }
    }

    /**
     * Reads and deserializes a value from the cache file.
     *
     * @param file The cache file to read from.
     * @return The deserialized value, or `null` if reading fails.
     */
    abstract fun readFromFile(file: File): T?

    /**
     * Stores a value in the cache.
     *
     * @param key Unique identifier of cache.
     * @param value The value to cache.
     */
    @WorkerThread
    fun put(key: String, value: T) {
        val fileName = key.toHashKey()
        val fileLock = getFileLock(fileName)

        val cacheReadLock = fileLock.readLock()
        // A ReentrantReadWriteLock cannot upgrade a read hold to a write hold, so any read holds
        // this thread has on the file are released first; otherwise writeLock() would wait on
        // itself forever. If the thread already holds the write lock, it re-enters that lock and
        // its read holds stay as they are.
        val readLockCount = if (fileLock.writeHoldCount == 0) fileLock.readHoldCount else 0
        repeat(readLockCount) { cacheReadLock.unlock() }

        val cacheWriteLock = fileLock.writeLock()
        cacheWriteLock.lock()
        try {
            try {
                // A missing directory returns from put. The finally block still restores the
                // locks, and no trim is scheduled.
                val dir = cacheDirectory ?: return
                val file = File(dir, fileName)
                writeToFile(file, value)

                val timestamp = System.currentTimeMillis()
                file.setLastModified(timestamp)
                accessTimes[fileName] = timestamp
            } catch (e: Exception) {
                NasLogger.w(TAG, "Failed to write to disk cache", e)
            }
        } finally {
            // Read holds are taken back before the write lock is released. This is the downgrade
            // order the lock allows, and it leaves the caller with the same holds it had on entry.
            repeat(readLockCount) { cacheReadLock.lock() }
            cacheWriteLock.unlock()
        }

        // Trimming runs later, under the cache-wide write lock, after this file's write lock has
        // been released. While it runs, size() and the listing in clear() cannot read the
        // directory.
        Deferrer.callInBackground { rwLock.write { trimToSize() } }
    }

    /**
     * Serializes and writes a value to the cache file.
     *
     * @param file The cache file to write to.
     * @param value The value to serialize and write.
     */
    abstract fun writeToFile(file: File, value: T)

    /**
     * Removes a value from the cache.
     *
     * @param key Unique identifier of cache.
     */
    @WorkerThread
    fun remove(key: String) {
        val fileName = key.toHashKey()
        val fileLock = getFileLock(fileName)

        val fileReadLock = fileLock.readLock()
        val readLockCount = if (fileLock.writeHoldCount == 0) fileLock.readHoldCount else 0
        repeat(readLockCount) { fileReadLock.unlock() }

        val fileWriteLock = fileLock.writeLock()
        fileWriteLock.lock()
        try {
            try {
                val file = File(cacheDirectory, fileName)
                if (file.exists()) {
                    file.delete()
                }
            } catch (e: Exception) {
                NasLogger.w(TAG, "Failed to remove from disk cache", e)
            }
        } finally {
            // The lock stays: a thread waiting on it, and every later caller, must share it.
            accessTimes.remove(fileName)
            repeat(readLockCount) { fileReadLock.lock() }
            fileWriteLock.unlock()
        }
    }

    /**
     * Clears all cached values.
     */
    @WorkerThread
    fun clear() {
        try {
            val cacheReadLock = rwLock.readLock()
            cacheReadLock.withLock {
                cacheDirectory?.listFiles()?.map { it.name } ?: emptyList()
            }.forEach { fileName ->
                val fileLock = getFileLock(fileName)
                val fileReadLock = fileLock.readLock()
                val readLockCount = if (fileLock.writeHoldCount == 0) fileLock.readHoldCount else 0
                repeat(readLockCount) { fileReadLock.unlock() }

                val fileWriteLock = fileLock.writeLock()
                fileWriteLock.lock()
                try {
                    File(cacheDirectory, fileName).delete()
                } finally {
                    repeat(readLockCount) { fileReadLock.lock() }
                    fileWriteLock.unlock()
                }
            }

            // The files are gone, so the access times are cleared under the cache-wide write lock.
            // The per-file locks stay for threads that wait on them. Read holds are released
            // first for the same no-upgrade reason as in put.
            val cacheReadLockCount =
                if (rwLock.writeHoldCount == 0) rwLock.readHoldCount else 0
            repeat(cacheReadLockCount) { cacheReadLock.unlock() }
            val cacheWriteLock = rwLock.writeLock()
            cacheWriteLock.lock()
            try {
                accessTimes.clear()
            } finally {
                repeat(cacheReadLockCount) { cacheReadLock.lock() }
                cacheWriteLock.unlock()
            }
        } catch (e: Exception) {
            NasLogger.w(TAG, "Failed to clear disk cache", e)
        }
    }

    /**
     * Returns the current size of the cache in bytes.
     *
     * @return The total size of all cached files in bytes.
     */
    fun size(): Long {
        val lock = rwLock.readLock()
        lock.withLock {
            return try {
                cacheDirectory?.listFiles()?.sumOf { it.length() } ?: 0L
            } catch (e: Exception) {
                NasLogger.w(TAG, "Failed to calculate cache size", e)
                0L
            }
        }
    }

    private fun recordAccess(file: File, fileName: String, accessTime: Long) {
        Deferrer.callInBackground {
            getFileLock(fileName).write {
                try {
                    // This write is skipped if a later get or put has replaced the in-memory time,
                    // so an older access can't overwrite a newer timestamp. It runs under the
                    // write lock because get only holds the read lock.
                    if (file.exists() && accessTimes[fileName] == accessTime) {
                        file.setLastModified(accessTime)
                    }
                } catch (e: Exception) {
                    NasLogger.w(TAG, "Failed to sync access time to filesystem", e)
                }
            }
        }
    }

    /**
     * Trims the cache to evict expired files and reduce size to limit.
     *
     * Files are deleted if they exceed the maximum age or if the total cache size
     * exceeds the configured limit. Uses access time for LRU ordering.
     */
    @WorkerThread
    fun trimToSize() {
        try {
            val files = cacheDirectory?.listFiles() ?: return
            val currentTime = System.currentTimeMillis()

            val fileList = files.map { file ->
                val accessTime = accessTimes[file.name] ?: file.lastModified()
                FileWithInfo(
                    file = file,
                    name = file.name,
                    length = file.length(),
                    lastAccessTime = accessTime
                )
            }
            var totalSize = fileList.sumOf { it.length }

            val sorted = fileList.sortedBy { it.lastAccessTime }

            for (info in sorted) {
                val age = currentTime - info.lastAccessTime
                val expired = age > ENTRY_MAX_AGE_MS
                val oversized = totalSize > cacheSizeLimit

                // Files are sorted oldest first, so once one is neither expired nor over the
                // limit, every later file is newer and the total is already within the limit.
                if (!expired && !oversized) break

                val fileLock = getFileLock(info.name)
                val fileReadLock = fileLock.readLock()
                val readLockCount = if (fileLock.writeHoldCount == 0) fileLock.readHoldCount else 0
                repeat(readLockCount) { fileReadLock.unlock() }

                val fileWriteLock = fileLock.writeLock()
                fileWriteLock.lock()
                try {
                    if (info.file.exists() && info.file.delete()) {
                        // The total only drops when the file was really deleted, so a failed
                        // delete keeps the loop evicting older files while the size stays over the
                        // limit.
                        totalSize -= info.length
                        accessTimes.remove(info.name)
                        if (expired) {
                            NasLogger.d(TAG, "Deleted expired file: ${info.name}")
                        }
                    }
                } catch (e: Exception) {
                    NasLogger.w(TAG, "Failed to delete file: ${info.name}", e)
                } finally {
                    repeat(readLockCount) { fileReadLock.lock() }
                    fileWriteLock.unlock()
                }
            }
        } catch (e: Exception) {
            NasLogger.w(TAG, "Failed to trim disk cache", e)
        }
    }

    /**
     * Gets or creates a read-write lock for a specific cache file.
     *
     * @param fileName The name of the file.
     * @return The read-write lock for the file.
     */
    private fun getFileLock(fileName: String): ReentrantReadWriteLock = fileLocks[fileName]
        ?: synchronized(fileLocks) {
            // Creation is synchronized so that concurrent callers for one name always share a
            // single lock instance.
            fileLocks.getOrPut(fileName) { ReentrantReadWriteLock() }
        }

    /**
     * Converts a cache key to a filesystem-safe hash code.
     *
     * @return A hexadecimal hash code safe for use as a filename, or the key with
     * non-alphanumeric characters replaced if hashing fails.
     */
    private fun String.toHashKey(): String = try {
        // Each digest byte becomes two lowercase hex digits, which gives a 32-character name. The
        // fallback maps "a/b c" to "a_b_c".
        MessageDigest.getInstance("MD5")
            .digest(this.toByteArray())
            .joinToString("") { "%02x".format(it) }
    } catch (e: Exception) {
        this.replace(Regex("[^a-zA-Z0-9]"), "_")
    }

    /**
     * Metadata about a cached file including its last access time.
     *
     * @property file The file object.
     * @property name The file name.
     * @property length The file size in bytes.
     * @property lastAccessTime The last access timestamp in milliseconds.
     */
    data class FileWithInfo(
        val file: File,
        val name: String,
        val length: Long,
        val lastAccessTime: Long,
    )

    companion object {
        private val TAG = DiskLruCache::class.java.simpleName
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
         */
        private const val ENTRY_MAX_AGE_MS = 7 * 24 * 60 * 60 * 1000L
    }
}
