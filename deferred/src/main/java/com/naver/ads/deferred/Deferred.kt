/*
 * Holds a one-time outcome, a result or an exception, behind a lock and a latch. complete()
 * records the outcome, opens the latch for await, then runs the callbacks queued so far.
 * whenComplete either queues a callback or runs it at once if already complete, and every
 * add…Callback method and continueWithInBackground builds on it. Queued callbacks run on the
 * completing thread and late ones on the adding thread, unless an executor is passed.
 */
package com.naver.ads.deferred

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

fun interface SuccessCallback<in TResult> {
    fun onSuccess(result: TResult)
}

fun interface FailureCallback {
    fun onFailure(exception: Exception)
}

fun interface CompleteCallback<TResult> {
    fun onComplete(deferred: Deferred<TResult>)
}

fun interface Continuation<TResult, R> {
    fun then(deferred: Deferred<TResult>): R
}

/**
 * The outcome of work that may not have finished yet. It completes once, with a result or an
 * exception, through its [DeferredCompletionSource].
 */
class Deferred<TResult> internal constructor() {
    private val lock = Any()
    /**
     * The first successful complete releases this latch, and it is never reset.
     */
    private val completed = CountDownLatch(1)
    /**
     * Guarded by `lock` and emptied on completion, so each queued callback runs only once.
     */
    private val callbacks = mutableListOf<() -> Unit>()

    @Volatile
    private var complete = false

    @Volatile
    var result: TResult? = null
        private set

    @Volatile
    var exception: Exception? = null
        private set

    /**
     * False before completion and after a failure. A successful result may still be null.
     */
    val isSuccessful: Boolean
        get() = complete && exception == null

    /**
     * Only the first call stores an outcome and returns true. Later calls return false and change
     * nothing.
     */
    internal fun complete(result: TResult?, exception: Exception?): Boolean {
        val pending = synchronized(lock) {
            if (complete) {
                return false
            }
            this.result = result
            this.exception = exception
            complete = true
            // Takes the queued callbacks and clears the list while still holding the lock, so none
            // is run twice or missed.
            callbacks.toList().also { callbacks.clear() }
        }
        // The latch opens before callbacks run, so a callback that calls await on this Deferred
        // doesn't block forever.
        completed.countDown()
        // Runs outside the lock, so slow callback code doesn't hold up other threads that need it.
        pending.forEach { it() }
        return true
    }

    /**
     * A negative timeout, the default, waits without limit and returns true. Otherwise it returns
     * false if time runs out first.
     */
    internal fun await(timeout: Long = -1, unit: TimeUnit = TimeUnit.MILLISECONDS): Boolean =
        if (timeout < 0) completed.await().let { true } else completed.await(timeout, unit)

    // Runs the callback once, now if already complete, else on the completing thread.
    private fun whenComplete(callback: () -> Unit): Deferred<TResult> {
        // The choice to queue or run is made under the lock, but the callback itself is called
        // outside it.
        val runNow = synchronized(lock) {
            if (!complete) {
                callbacks.add(callback)
            }
            complete
        }
        if (runNow) {
            callback()
        }
        return this
    }

    fun addCompleteCallback(callback: CompleteCallback<TResult>): Deferred<TResult> =
        whenComplete { callback.onComplete(this) }

    fun addCompleteCallback(callback: CompleteCallback<TResult>, executor: Executor): Deferred<TResult> =
        whenComplete { executor.execute { callback.onComplete(this) } }

    fun addCompleteCallbackInBackground(callback: CompleteCallback<TResult>): Deferred<TResult> =
        addCompleteCallback(callback, DeferredExecutors.BACKGROUND_EXECUTOR)

    @Suppress("UNCHECKED_CAST")
    fun addSuccessCallback(callback: SuccessCallback<TResult>, executor: Executor): Deferred<TResult> =
        addCompleteCallback({ if (isSuccessful) callback.onSuccess(result as TResult) }, executor)

    fun addSuccessCallbackInBackground(callback: SuccessCallback<TResult>): Deferred<TResult> =
        addSuccessCallback(callback, DeferredExecutors.BACKGROUND_EXECUTOR)

    fun addFailureCallback(callback: FailureCallback, executor: Executor): Deferred<TResult> =
        addCompleteCallback({ exception?.let(callback::onFailure) }, executor)

    fun addFailureCallbackInBackground(callback: FailureCallback): Deferred<TResult> =
        addFailureCallback(callback, DeferredExecutors.BACKGROUND_EXECUTOR)

    /**
     * Runs [continuation] in the background after this Deferred succeeds or fails. The returned
     * Deferred holds its value, or fails with what it threw.
     */
    fun <R> continueWithInBackground(continuation: Continuation<TResult, R>): Deferred<R> {
        val source = DeferredCompletionSource<R>()
        // The continuation receives this completed Deferred, so it can inspect either the result
        // or the exception.
        addCompleteCallbackInBackground { source.setResultOf { continuation.then(it) } }
        return source.deferred
    }
}
