/*
 * Drives ParcelDiskCache and a DiskLruCache subclass on Robolectric's file system, where each
 * entry is one file in a folder under cacheDir. It covers put, get, remove, size, expiry of stale
 * files, least-recently-used trimming by size, clear, and the ordering of a write, remove, write
 * and read on one key. Cache calls run through offMainThread with a 10 s limit.
 */
package com.naver.ads.persistence.cache

import android.os.Bundle
import com.naver.ads.TestInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DiskCacheTest {
    private fun <T> offMainThread(block: () -> T): T = CompletableFuture.supplyAsync(block).get(10, TimeUnit.SECONDS)

    private fun bundleOf(value: String) = Bundle().apply { putString("value", value) }

    @Test
    fun parcelCacheKeepsReturnsExpiresAndTrimsEntriesInItsFolder() {
        TestInitializer.startSdk()
        val cacheDir = RuntimeEnvironment.getApplication().cacheDir
        // Gives each folder disk stats (100,000 total, 50,000 free and available) so that stat
        // queries on these paths return figures.
        listOf("parcels", "probe", "small").forEach { ShadowStatFs.registerStats(File(cacheDir, it), 100_000, 50_000, 50_000) }
        val cache = ParcelDiskCache("parcels", Bundle.CREATOR)

        offMainThread { cache.put("first", bundleOf("one")) }
        assertEquals("one", offMainThread { cache.get("first") }?.getString("value"))
        assertEquals(File(cacheDir, "parcels"), cache.cacheDirectory)
        assertEquals(1, cache.cacheDirectory!!.list()!!.size)
        // size() equals the single file's length, so it counts bytes on disk.
        assertEquals(cache.cacheDirectory!!.listFiles()!!.single().length(), cache.size())

        offMainThread { cache.remove("first") }
        assertNull(offMainThread { cache.get("first") })

        // An entry untouched for over seven days expires.
        offMainThread { cache.put("old", bundleOf("old")) }
        // 8 days is 8 × 24 × 3600 × 1000 = 691,200,000 ms, past the seven-day limit.
        cache.cacheDirectory!!.listFiles()!!.single().setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)
        // A new cache on the same folder finds the old file, and its trimToSize drops the expired
        // entry.
        val reopened = ParcelDiskCache("parcels", Bundle.CREATOR)
        offMainThread { reopened.trimToSize() }
        assertNull(offMainThread { reopened.get("old") })

        // Over the size limit, the least recently used entries go first.
        val entrySize = offMainThread { ParcelDiskCache("probe", Bundle.CREATOR).apply { put("a", bundleOf("a".repeat(100))) }.size() }
        // Room for 2.5 entries: two fit, and a third puts the folder over.
        val small = ParcelDiskCache("small", Bundle.CREATOR, maxSize = entrySize * 5 / 2)
        // The 20 ms gaps give each access a distinct time. After a is read, b is the least
        // recently used, so c's put should evict b.
        offMainThread {
            small.put("a", bundleOf("a".repeat(100)))
            Thread.sleep(20)
            small.put("b", bundleOf("b".repeat(100)))
            Thread.sleep(20)
            small.get("a")
            Thread.sleep(20)
            small.put("c", bundleOf("c".repeat(100)))
        }
        // put("c") trims in the background; a trim of our own beside it would race it.
        val deadline = System.currentTimeMillis() + 5_000
        // Polls for up to 5 s until the background trim leaves two files.
        while (small.cacheDirectory!!.list()!!.size > 2 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(listOf(true, false, true), listOf("a", "b", "c").map { offMainThread { small.get(it) } != null })

        offMainThread { cache.put("x", bundleOf("x")); cache.clear() }
        assertEquals(0L, cache.size())

        // A read waits for a write that follows a remove of the same key: all three share one lock.
        ShadowStatFs.registerStats(File(cacheDir, "held"), 100_000, 50_000, 50_000)
        // Each write in HeldWrites signals `writing`, then blocks until `proceed` is released.
        val held = HeldWrites()
        val threads = Executors.newCachedThreadPool()
        val inBackground = { block: () -> Any? -> CompletableFuture.supplyAsync(block, threads) }
        inBackground { held.put("key", "one") }
        // Returns once the first write is inside writeToFile.
        held.writing.acquire()
        inBackground { held.remove("key") }
        // The 200 ms pauses let the remove and then the second put reach the cache before anything
        // is released.
        Thread.sleep(200)
        inBackground { held.put("key", "two") }
        Thread.sleep(200)
        // The first write ends, the remove runs, and the second write starts.
        held.proceed.release()
        // The second write has started, so the remove has already run.
        held.writing.acquire()
        val read = inBackground { held.get("key") }
        // The read is queued behind the held second write. Releasing that write lets the read
        // return "two".
        Thread.sleep(200)
        held.proceed.release()
        assertEquals("two", read.get(10, TimeUnit.SECONDS))
        threads.shutdown()
    }

    /** Holds each write until the test lets it go. */
    private class HeldWrites : DiskLruCache<String>("held", 100_000, 0.5f) {
        val writing = Semaphore(0)
        val proceed = Semaphore(0)

        override fun readFromFile(file: File) = file.readText()

        override fun writeToFile(file: File, value: String) {
            writing.release()
            proceed.acquire()
            file.writeText(value)
        }
    }
}
