@file:JvmName("HttpClient")

package com.naver.ads.network.raw

import androidx.annotation.IntRange
import androidx.annotation.WorkerThread
import com.naver.ads.internal.HttpExecutor

/**
 * Runs [HttpRequest] in a synchronous mode. This is worker-thread only.
 *
 * @return a [HttpResponse] to be delivered with the receiving response.
 */
@WorkerThread
@JvmOverloads
fun HttpRequest.execute(@IntRange(from = 0) timeoutMillis: Long = 0L): HttpResponse {
    // timeoutMillis must be zero or more; the default 0 is passed through unchanged.
    return HttpExecutor.executeSync(this, timeoutMillis)
}

/**
 * Runs [HttpRequest] in an asynchronous mode.
 *
 * @param callback Specifies [HttpCallback] instance to be notified with the receiving response.
 */
fun HttpRequest.enqueue(callback: HttpCallback) {
    // This returns at once, and the result arrives through callback.
    HttpExecutor.executeAsync(this, callback)
}
