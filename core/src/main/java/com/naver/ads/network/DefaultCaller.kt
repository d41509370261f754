/*
 * Executes a Request synchronously. The factory builds the request with a fresh token, the caller
 * waits for its properties, runs the raw HTTP request and pairs the result with the request.
 */
package com.naver.ads.network

import androidx.annotation.WorkerThread
import com.naver.ads.deferred.CancellationToken
import com.naver.ads.deferred.Deferrer
import com.naver.ads.network.raw.AsyncHttpResponse
import com.naver.ads.network.raw.BufferedHttpResponse
import com.naver.ads.network.raw.HttpRequest
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.ads.network.raw.execute

/**
 * Runs the request its factory makes and returns the response with its body read.
 */
class DefaultCaller(private val requestFactory: Request.Factory) {
    @WorkerThread
    fun execute(): Response {
        val request = requestFactory.create(CancellationToken())
        // checkNotNull throws IllegalStateException when the properties resolve to null.
        val properties = checkNotNull(Deferrer.await(request.rawRequestProperties))
        val rawResponse = HttpRequest(properties).execute()
        // Only an AsyncHttpResponse is wrapped in BufferedHttpResponse; other kinds are returned
        // as they are.
        return Response(request, (rawResponse as? AsyncHttpResponse)?.let(::BufferedHttpResponse) ?: rawResponse)
    }

    companion object {
        @JvmStatic
        fun create(properties: HttpRequestProperties) = DefaultCaller { cancellationToken ->
            object : BaseRequest(cancellationToken) {
                override val rawRequestProperties = Deferrer.forResult(properties)
            }
        }
    }
}
