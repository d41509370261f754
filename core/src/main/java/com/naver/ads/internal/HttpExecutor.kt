/*
 * Runs an HttpRequest as a node on a deferred queue. Synchronous calls block a worker thread until
 * the node yields a response. Asynchronous calls pass a callback to the node and return at once.
 */
package com.naver.ads.internal

import androidx.annotation.IntRange
import androidx.annotation.WorkerThread
import com.naver.ads.deferred.DeferredQueue
import com.naver.ads.network.raw.HttpCallback
import com.naver.ads.network.raw.HttpRequest
import com.naver.ads.network.raw.HttpResponse
import com.naver.ads.util.Validate
import java.util.concurrent.TimeUnit

internal object HttpExecutor {
    @JvmStatic
    @WorkerThread
    fun executeSync(request: HttpRequest, @IntRange(from = 0) timeoutMillis: Long): HttpResponse {
        Validate.checkNotMainThread()

        // A timeout of zero or less uses the immediate queue with an untimed wait. A positive
        // timeout, for example 5000, uses the IO queue and waits at most 5000 ms.
        return if (timeoutMillis <= 0) {
            val queue = DeferredQueue.IMMEDIATE_DEFERRED_QUEUE
            val node = HttpCallableDeferredNode(queue, request)
            queue.enqueue(node)
            node.get()
        } else {
            val queue = DeferredQueue.IO_DEFERRED_QUEUE
            val node = HttpCallableDeferredNode(queue, request)
            queue.enqueue(node)
            node.get(timeoutMillis, TimeUnit.MILLISECONDS)
        }
    }

    @JvmStatic
    fun executeAsync(request: HttpRequest, callback: HttpCallback) {
        val queue = DeferredQueue.IO_DEFERRED_QUEUE
        queue.enqueue(HttpCallableDeferredNode(queue, request, callback))
    }
}
