/*
 * Holds everything needed to send a request. Its Builder defaults to GET, empty headers, no body
 * and a connect timeout of 10,000 ms.
 */
package com.naver.ads.network.raw

import android.net.Uri

/**
 * What an [HttpRequest] sends: the URI, method, headers and body, and how long connecting may take.
 */
data class HttpRequestProperties(
    val uri: Uri,
    val method: HttpMethod,
    val headers: HttpHeaders,
    val body: String?,
    val connectTimeoutMillis: Int,
) {
    class Builder {
        private var uri: Uri? = null
        private var method: HttpMethod = HttpMethod.GET
        private var headers: HttpHeaders = HttpHeaders()
        private var body: String? = null
        /**
         * HttpURLConnection treats 0 as no timeout and rejects negative values. Only connecting is
         * bounded, not reading.
         */
        private var connectTimeoutMillis: Int = DEFAULT_CONNECT_TIMEOUT_MILLIS

        /**
         * Each setter returns the same builder, so calls can be chained.
         */
        fun uri(uri: Uri) = apply { this.uri = uri }

        fun method(method: HttpMethod) = apply { this.method = method }

        fun headers(headers: HttpHeaders) = apply { this.headers = headers }

        fun body(body: String?) = apply { this.body = body }

        fun connectTimeoutMillis(connectTimeoutMillis: Int) = apply { this.connectTimeoutMillis = connectTimeoutMillis }

        /**
         * Throws IllegalStateException with "uri is required." when uri was never set; every other
         * field has a default.
         */
        fun build() = HttpRequestProperties(
            checkNotNull(uri) { "uri is required." },
            method,
            headers,
            body,
            connectTimeoutMillis,
        )
    }

    companion object {
        const val DEFAULT_CONNECT_TIMEOUT_MILLIS = 10_000
    }
}
