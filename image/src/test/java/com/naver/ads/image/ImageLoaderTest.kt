package com.naver.ads.image

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import com.naver.ads.TestInitializer
import com.naver.ads.TestServer
import com.naver.ads.image.decode.SimpleDecoder
import com.naver.ads.image.tramsform.BlendTransformation
import com.naver.ads.image.tramsform.TrimTransformation
import com.naver.ads.internal.image.ImageCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowStatFs
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoaderTest {
    private val images = mapOf("/red.png" to png(4, 2), "/disk.png" to png(3, 3, Color.BLUE))
    private val server = TestServer { path -> images[path]?.let { 200 to it } ?: (404 to ByteArray(0)) }

    private fun fetches() = generateSequence { if (server.isIdle()) null else server.take() }.count()

    @After
    fun tearDown() = server.close()

    private class Recorder : ImageCallback {
        val outcomes = mutableListOf<Any>()

        override fun onResponse(request: ImageRequest, response: Bitmap) {
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            outcomes.add(response)
        }

        override fun onFailure(request: ImageRequest, e: Exception) {
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            outcomes.add(e)
        }
    }

    private fun load(request: ImageRequest, enableDiskCache: Boolean = false): Any {
        val recorder = Recorder()
        if (enableDiskCache) ImageCache.loadAsync(request, recorder, enableDiskCache = true) else ImageLoader.enqueue(request, recorder)
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (recorder.outcomes.isNotEmpty()) return recorder.outcomes.single()
            Thread.sleep(50)
        }
        throw AssertionError("No callback.")
    }

    @Test
    fun loadsFromTheServerThenFromMemoryAndFailsForAMissingImageOrABadUrl() {
        val request = ImageRequest(uri = Uri.parse(server.url("/red.png")), decoder = SimpleDecoder.Factory())
        val bitmap = load(request) as Bitmap
        assertEquals(4 to 2, bitmap.width to bitmap.height)
        assertEquals(Color.RED, bitmap.getPixel(0, 0))

        // The same key is answered from memory, at once and without a fetch.
        val recorder = Recorder()
        ImageLoader.enqueue(ImageRequest(Uri.parse(server.url("/red.png"))), recorder)
        assertSame(bitmap, recorder.outcomes.single())
        assertEquals(1, fetches())

        assertTrue(load(ImageRequest(Uri.parse(server.url("/missing.png")))) is Exception)
        assertTrue(load(ImageRequest(Uri.parse("notascheme://nowhere"))) is Exception)
    }

    @Test
    fun transformationsAreAppliedInOrderBeforeTheCallback() {
        val framed = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).apply { setPixel(2, 3, Color.rgb(100, 10, 0)) }
        TestServer { 200 to framed.toPng() }.use { server ->
            val request = ImageRequest(Uri.parse(server.url("/framed.png")), transformations = listOf(TrimTransformation(), BlendTransformation()))
            val bitmap = load(request) as Bitmap
            // Trimmed to its one opaque pixel, then added to itself.
            assertEquals(1 to 1, bitmap.width to bitmap.height)
            assertEquals(Color.rgb(200, 20, 0), bitmap.getPixel(0, 0))
            assertSame(bitmap, ImageCache.memoryCache.get(request.key))
        }
    }

    @Test
    fun theDiskCacheKeepsTheBytesWhenAskedToUseIt() {
        TestInitializer.startSdk()
        ShadowStatFs.registerStats(ImageCache.diskCache.cacheDirectory, 100_000, 50_000, 50_000)
        val request = ImageRequest(Uri.parse(server.url("/disk.png")))
        assertTrue(load(request, enableDiskCache = true) is Bitmap)
        assertEquals(1, fetches())
        val stored = CompletableFuture.supplyAsync { ImageCache.diskCache.get(request.keyWithoutTransformation) }.get(5, TimeUnit.SECONDS)
        assertTrue(stored!!.contentEquals(png(3, 3, Color.BLUE)))

        // A new process with an empty memory finds the bytes on disk.
        ImageCache.memoryCache.evictAll()
        server.close()
        assertTrue(load(request, enableDiskCache = true) is Bitmap)
    }
}
