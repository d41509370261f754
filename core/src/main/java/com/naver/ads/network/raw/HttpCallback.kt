package com.naver.ads.network.raw

/**
 * An abstract interface which processes the [HttpRequest] result.
 *
 * For asynchronous mode to handle the response receiving after the [HttpRequest.enqueue] method is called.
 */
interface HttpCallback {
    /**
     * Delivers the response received for the enqueued request.
     */
    fun onResponse(request: HttpRequest, response: HttpResponse)
    /**
     * Delivers the exception raised while running the request.
     */
    fun onFailure(request: HttpRequest, exception: Exception)
}
