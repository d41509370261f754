package com.naver.ads.deferred

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * A unit of blocking work that a [DeferredQueue] runs once. Its outcome is [deferred].
 */
abstract class DeferredNode<TResult>(val deferredQueue: DeferredQueue) {
    private val source = DeferredCompletionSource<TResult>()

    val deferred: Deferred<TResult>
        get() = source.deferred

    protected abstract fun call(): TResult

    internal fun run() {
        source.setResultOf(::call)
    }

    /** Blocks until the work is done, and returns its value or throws its failure. */
    fun get(): TResult = get(-1, TimeUnit.MILLISECONDS)

    @Suppress("UNCHECKED_CAST")
    fun get(timeout: Long, unit: TimeUnit): TResult {
        if (!deferred.await(timeout, unit)) {
            throw TimeoutException("Timed out after $timeout ${unit.name.lowercase()}.")
        }
        deferred.exception?.let { throw ExecutionException(it) }
        return deferred.result as TResult
    }
}
