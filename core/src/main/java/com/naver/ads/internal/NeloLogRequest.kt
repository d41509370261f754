/*
 * Describes a POST request that sends a prepared JSON log body to a given URL, plus a factory that
 * stores the URL and body so that each create call yields a new request bound to the cancellation
 * token it is given.
 */
package com.naver.ads.internal

import android.net.Uri

import com.naver.ads.deferred.CancellationToken
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.Deferrer
import com.naver.ads.network.BaseRequest
import com.naver.ads.network.Request
import com.naver.ads.network.raw.HttpHeaders
import com.naver.ads.network.raw.HttpMethod
import com.naver.ads.network.raw.HttpRequestProperties

internal class NeloLogRequest(
    neloUrl: String,
    requestBody: String,
    override val cancellationToken: CancellationToken?,
) : BaseRequest(cancellationToken) {

    /**
     * Built once at construction from fixed inputs. The requestBody is passed through unchanged,
     * and only the connect timeout is set here.
     */
    override val rawRequestProperties: Deferred<HttpRequestProperties> = Deferrer.forResult(
        HttpRequestProperties.Builder()
            .uri(Uri.parse(neloUrl))
            .method(HttpMethod.POST)
            .headers(
                HttpHeaders()
                    .put("Accept", "application/json;charset=UTF-8")
                    .put("Content-Type", "application/json;charset=UTF-8")
                    .put("Content-Encoding", "gzip")
            )
            .body(requestBody)
            .connectTimeoutMillis(REQUEST_TIMEOUT_MILLIS)
            .build()
    )

    class NeloLogRequestFactory(
        private val neloUrl: String,
        private val requestBody: String,
    ) : Request.Factory {

        // Each call builds a separate request from the same URL and body.
        override fun create(cancellationToken: CancellationToken?): Request = NeloLogRequest(
            neloUrl,
            requestBody,
            cancellationToken
        )
    }

    private companion object {
        /**
         * Connect timeout in milliseconds, which is three seconds.
         */
        private const val REQUEST_TIMEOUT_MILLIS = 3000
    }
}
