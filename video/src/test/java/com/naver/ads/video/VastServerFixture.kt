/*
 * Runs a TestServer that answers by path, looking in files first and then in a fixed set of VAST
 * documents. Every other path gets an empty 200 body. base feeds Vasts so the documents point back
 * at this same server, and tearDown closes the server after each test. request builds a URI-source
 * request with a load timeout and redirect limit. Outcome turns the parser's listener into a
 * result a test can wait for while pumping the main looper.
 */
package com.naver.ads.video

import android.net.Uri
import android.os.Looper
import com.naver.ads.TestServer
import com.naver.ads.video.vast.ResolvedVast
import com.naver.ads.video.vast.VastParserListener
import com.naver.ads.video.vast.raw.Extension
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture

/** Serves the test VAST documents on 127.0.0.1, and waits for a parse's outcome. */
abstract class VastServerFixture {
    /** Further files the server serves, by path. */
    protected val files = mutableMapOf<String, ByteArray>()

    /**
     * Entries in files take precedence over the built-in paths, so a test can replace one of them
     * or add a path of its own.
     */
    protected val server: TestServer = TestServer { path ->
        files[path]?.let { 200 to it } ?: when (path) {
            "/inline.xml" -> 200 to Vasts.inline(base).toByteArray()
            "/wrapper.xml" -> 200 to Vasts.wrapper(base, "$base/inline.xml").toByteArray()
            "/loop.xml" -> 200 to Vasts.wrapper(base, "$base/loop.xml").toByteArray()
            "/slow.xml" -> Thread.sleep(1_500).let { 200 to Vasts.inline(base).toByteArray() }
            "/empty.xml" -> 200 to "<VAST version=\"4.1\"></VAST>".toByteArray()
            "/broken.xml" -> 200 to "<VAST><Ad>".toByteArray()
            else -> 200 to ByteArray(0)
        }
    }
    /**
     * server.url("") gives the root URL, which the built-in documents embed in every link.
     */
    protected val base: String get() = server.url("")

    @After
    fun tearDown() = server.close()

    protected fun request(path: String, timeout: Long = 5_000, maxRedirects: Int = 5) =
        VideoAdsRequest(VastRequestSource.UriSource(Uri.parse(server.url(path))), vastLoadTimeout = timeout, maxRedirects = maxRedirects)

    protected class Outcome : VastParserListener {
        val result = CompletableFuture<Any>()

        override fun onParsedResolvedVast(resolvedVast: ResolvedVast) {
            // Success must be delivered on the main thread. Otherwise the assertion fails inside
            // the callback.
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
            result.complete(resolvedVast)
        }

        override fun onFailedToParse(error: VideoAdLoadError, extensions: List<Extension>) {
            result.complete(error)
        }

        // The main looper is run each round because results reach the listener through it. 200
        // rounds of 25 ms give at least 5 s before the test fails.
        fun await(): Any {
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (result.isDone) return result.get()
                Thread.sleep(25)
            }
            throw AssertionError("No outcome.")
        }
    }
}
