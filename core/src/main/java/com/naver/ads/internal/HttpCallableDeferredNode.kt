/*
 * Performs one blocking HTTP exchange on a DeferredQueue and turns it into an HttpResponse. The
 * constructor links an optional callback to the node's deferred. call() then opens the connection
 * and copies the method, timeout and headers. It writes a POST body, gzipped when the headers ask
 * for it, waits for the status, and wraps the headers and the body stream without reading the
 * body. Exceptions thrown while connecting or writing propagate out of call().
 */
package com.naver.ads.internal

import com.naver.ads.deferred.DeferredNode
import com.naver.ads.deferred.DeferredQueue
import com.naver.ads.network.raw.AsyncHttpResponse
import com.naver.ads.network.raw.HttpCallback
import com.naver.ads.network.raw.HttpHeader
import com.naver.ads.network.raw.HttpHeaders
import com.naver.ads.network.raw.HttpMethod
import com.naver.ads.network.raw.HttpRequest
import com.naver.ads.network.raw.HttpResponse
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executor
import java.util.zip.GZIPOutputStream

/**
 * The HTTP exchange of [request] over HttpURLConnection, run by its queue. The response's body is
 * read later from its stream. [callback], when given, hears of the outcome on the queue's thread.
 */
internal class HttpCallableDeferredNode(
    queue: DeferredQueue,
    private val request: HttpRequest,
    callback: HttpCallback? = null,
) : DeferredNode<HttpResponse>(queue) {
    init {
        callback?.let {
            // Run on the queue's thread as the exchange completes.
            val onQueueThread = Executor(Runnable::run)
            // Executor(Runnable::run) runs each callback inline on whichever thread completes the
            // deferred, so a slow callback holds that thread up.
            deferred.addSuccessCallback({ response -> it.onResponse(request, response) }, onQueueThread)
                .addFailureCallback({ e -> it.onFailure(request, e) }, onQueueThread)
        }
    }

    override fun call(): HttpResponse {
        val properties = request.properties
        val connection = URL(properties.uri.toString()).openConnection() as HttpURLConnection
        connection.requestMethod = properties.method.name
        connection.connectTimeout = properties.connectTimeoutMillis
        // Headers with a null value are skipped. setRequestProperty replaces any earlier value, so
        // when two headers share a name the later one wins.
        properties.headers.forEach { header -> header.value?.let { connection.setRequestProperty(header.name, it) } }
        val body = properties.body
        if (properties.method == HttpMethod.POST && body != null) {
            connection.doOutput = true
            // The match ignores case, so a Content-Encoding of GZIP also compresses.
            val gzip = properties.headers.getValue(HttpHeaders.CONTENT_ENCODING).equals("gzip", true)
            // use() closes the gzip stream, which finishes it and writes its trailer before the
            // response is read.
            connection.outputStream.let { if (gzip) GZIPOutputStream(it) else it }.use { it.write(body.toByteArray()) }
        }
        // Reading responseCode sends the request and blocks until the status line arrives.
        val statusCode = connection.responseCode
        // HttpURLConnection reports the status line under a null key, which is dropped here.
        // Repeated headers are joined with commas, so Set-Cookie values a=1 and b=2 become
        // "a=1,b=2".
        val headers = HttpHeaders(
            connection.headerFields.filterKeys { it != null }.map { (name, values) -> HttpHeader(name, values.joinToString(",")) }
        )
        // Codes of 400 and above read errorStream, which is null when there is no body. That case
        // becomes an empty stream, so a 404 with no body still yields a response.
        val stream = (if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) connection.errorStream else connection.inputStream)
            ?: ByteArray(0).inputStream()
        return AsyncHttpResponse(request, statusCode, headers, stream)
    }
}
