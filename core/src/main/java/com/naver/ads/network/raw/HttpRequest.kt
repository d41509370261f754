package com.naver.ads.network.raw

/**
 * An HTTP request, run with [execute] or [enqueue].
 */
data class HttpRequest(val properties: HttpRequestProperties)
