/*
 * Parses server sources that fail in four different ways and checks the load error code each one
 * gives: a VAST with no ads, truncated XML, a response slower than the load timeout, and a wrapper
 * that points at itself beyond the redirect limit. Afterwards it checks that the wrapper's error
 * URL reached the server with its [ERRORCODE] macro filled in.
 */
package com.naver.ads.video

import android.net.Uri
import android.os.Looper
import android.os.Parcel
import com.naver.ads.TestInitializer
import com.naver.ads.TestServer
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.ResolvedVast
import com.naver.ads.video.vast.VastParser
import com.naver.ads.video.vast.VastParserListener
import com.naver.ads.video.vast.raw.Extension
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VastErrorsTest : VastServerFixture() {
    @Test
    fun failuresGiveTheirErrorCodeAndPingTheErrorUrls() {
        TestInitializer.startSdk()
        // Outcome turns the listener callback into a blocking await. The cast fails the test if a
        // ResolvedVast arrives instead of an error.
        fun errorOf(path: String, timeout: Long = 5_000, maxRedirects: Int = 5): VideoAdErrorCode {
            val outcome = Outcome()
            VastParser.create().parse(VastRequestSource.UriSource(Uri.parse(server.url(path))), request(path, timeout, maxRedirects), outcome)
            return (outcome.await() as VideoAdLoadError).errorCode
        }

        assertEquals(VideoAdErrorCode.VAST_EMPTY_RESPONSE, errorOf("/empty.xml"))
        assertEquals(VideoAdErrorCode.VAST_PARSING_ERROR, errorOf("/broken.xml"))
        // /slow.xml sleeps 1 500 ms on the server before answering, far past the 200 ms timeout.
        assertEquals(VideoAdErrorCode.VAST_LOAD_TIMEOUT, errorOf("/slow.xml", timeout = 200))
        // /loop.xml wraps its own URL, so the chain never reaches an InLine. With maxRedirects 2
        // it stops with the redirect error.
        assertEquals(VideoAdErrorCode.VAST_TOO_MANY_REDIRECTS, errorOf("/loop.xml", maxRedirects = 2))
        // Drains every request the four parses made. Only the loop's wrapper has an Error element
        // among these sources.
        val requests = generateSequence { if (server.isIdle()) null else server.take().pathAndQuery }.toList()
        assertTrue(requests.toString(), requests.contains("/wrapper-error?code=302"))
    }
}
