/*
 * Exercises the raw HTTP layer against a local TestServer: blocking execute, callback-based
 * enqueue, status and body handling, gzip request bodies, timeouts and the main-thread check. It
 * also covers DefaultCaller and HttpHeaders lookups and parcelling. Network calls go through
 * offMainThread because the test expects execute on the test thread to throw
 * IllegalStateException.
 */
package com.naver.ads.network

import android.net.Uri
import android.os.Parcel
import com.naver.ads.TestServer
import com.naver.ads.network.raw.HttpCallback
import com.naver.ads.network.raw.HttpHeaders
import com.naver.ads.network.raw.HttpMethod
import com.naver.ads.network.raw.HttpRequest
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.ads.network.raw.HttpResponse
import com.naver.ads.network.raw.enqueue
import com.naver.ads.network.raw.execute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class HttpTest {
    /**
     * /slow answers only after a second, long enough to trip a 100 ms timeout. /missing returns
     * 404, and every other path returns "hello".
     */
    private val server = TestServer { path ->
        when (path) {
            "/slow" -> Thread.sleep(1_000).let { 200 to "late".toByteArray() }
            "/missing" -> 404 to "nothing here".toByteArray()
            else -> 200 to "hello".toByteArray()
        }
    }

    @After
    fun tearDown() = server.close()

    private fun request(path: String, method: HttpMethod = HttpMethod.GET, body: String? = null, headers: HttpHeaders = HttpHeaders()) =
        HttpRequest(HttpRequestProperties.Builder().uri(Uri.parse(server.url(path))).method(method).headers(headers).body(body).build())

    /**
     * Runs on the common pool and waits up to 10 s. Anything the block throws comes back wrapped
     * in ExecutionException, which the timeout test unwraps.
     */
    private fun <T> offMainThread(block: () -> T): T = CompletableFuture.supplyAsync(block).get(10, TimeUnit.SECONDS)

    @Test
    fun executeAndEnqueueExchangeWithTheServer() {
        val response = offMainThread { request("/hello").execute() }
        assertEquals(200, response.statusCode)
        assertTrue(response.isSuccessful)
        assertEquals("hello", offMainThread { response.getBodyAsString() })
        assertEquals("GET", server.take().method)

        val missing = offMainThread { request("/missing").execute(5_000) }
        assertEquals(404, missing.statusCode)
        assertFalse(missing.isSuccessful)
        assertEquals("nothing here", offMainThread { missing.getBodyAsString() })
        // Drains the /missing request so the next take returns the POST.
        server.take()

        // TestServer gunzips only when this header is present, so the body check below passes only
        // if the client really compressed the JSON.
        val gzipped = HttpHeaders().put(HttpHeaders.CONTENT_ENCODING, "gzip").put("X-Test", "1")
        offMainThread { request("/post", HttpMethod.POST, "{\"a\":1}", gzipped).execute().close() }
        val posted = server.take()
        assertEquals("POST" to "{\"a\":1}", posted.method to posted.body)
        // The lowercase key is needed because TestServer lowercases every header name.
        assertEquals("1", posted.headers["x-test"])

        // The future carries the callback's outcome back to the test thread, which waits on it for
        // up to 10 s.
        val enqueued = CompletableFuture<HttpResponse>()
        request("/hello").enqueue(object : HttpCallback {
            override fun onResponse(request: HttpRequest, response: HttpResponse) {
                enqueued.complete(response)
            }

            override fun onFailure(request: HttpRequest, exception: Exception) {
                enqueued.completeExceptionally(exception)
            }
        })
        assertEquals("hello", enqueued.get(10, TimeUnit.SECONDS).let { offMainThread { it.getBodyAsString() } })

        val refused = CompletableFuture<Exception>()
        // Nothing is expected to listen on loopback port 1, so the connection should be refused.
        // onResponse completes with null, so an unexpected success fails the check instead of
        // hanging.
        HttpRequest(HttpRequestProperties.Builder().uri(Uri.parse("http://127.0.0.1:1/")).build()).enqueue(object : HttpCallback {
            override fun onResponse(request: HttpRequest, response: HttpResponse) {
                refused.complete(null)
            }

            override fun onFailure(request: HttpRequest, exception: Exception) {
                refused.complete(exception)
            }
        })
        assertTrue(refused.get(10, TimeUnit.SECONDS) is java.io.IOException)
    }

    @Test
    fun aTimedOutExecuteFailsAndTheMainThreadIsRefused() {
        // A 100 ms limit against the 1 s /slow reply. The TimeoutException arrives as the cause of
        // CompletableFuture's ExecutionException.
        val failure = runCatching { offMainThread { request("/slow").execute(100) } }.exceptionOrNull()
        assertTrue((failure as ExecutionException).cause is TimeoutException)
        // Called directly on the test thread, with no offMainThread.
        assertTrue(runCatching { request("/hello").execute() }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun defaultCallerReturnsTheBufferedResponse() {
        val properties = HttpRequestProperties.Builder().uri(Uri.parse(server.url("/pixel"))).build()
        val response = offMainThread { DefaultCaller.create(properties).execute() }
        // The body is read on the test thread after execute has returned.
        assertEquals("hello", response.rawResponse.getBodyAsString())
        assertEquals("/pixel", server.take().pathAndQuery)
    }

    @Test
    fun headersAreCaseInsensitiveAndSurviveAParcel() {
        val headers = HttpHeaders().put("Content-Type", "text/plain").put("accept" to "a, b")
        assertEquals("text/plain", headers.getValue("CONTENT-TYPE"))
        // Values are split on commas without trimming, so "a, b" gives "a" and " b".
        assertEquals(listOf("a", " b"), headers.getValues("Accept"))
        // toMap keeps each name with the casing it was put with.
        assertEquals(mapOf("Content-Type" to "text/plain", "accept" to "a, b"), headers.toMap())
        // The JSON object uses the lowercased name.
        assertEquals("text/plain", headers.toJSONObject().getString("content-type"))

        val parcel = Parcel.obtain()
        parcel.writeParcelable(headers, 0)
        // Rewinds the parcel so the read starts at the written headers.
        parcel.setDataPosition(0)
        assertEquals(headers, parcel.readParcelable(HttpHeaders::class.java.classLoader, HttpHeaders::class.java))
        parcel.recycle()
    }
}
