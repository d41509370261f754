package com.naver.ads.deferred

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException

object Deferrer {
    /**
     * Runs [callable] on the background pool. The Deferred holds its value, or fails with what it
     * threw.
     */
    @JvmStatic
    fun <T> callInBackground(callable: Callable<T>): Deferred<T> {
        val source = DeferredCompletionSource<T>()
        DeferredExecutors.BACKGROUND_EXECUTOR.execute { source.setResultOf(callable::call) }
        return source.deferred
    }

    @JvmStatic
    fun <T> forResult(value: T): Deferred<T> = DeferredCompletionSource<T>().apply { setResult(value) }.deferred

    /**
     * Blocks until [deferred] is complete and returns its result, or throws its failure wrapped in
     * an ExecutionException.
     */
    @JvmStatic
    fun <T> await(deferred: Deferred<T>): T? {
        deferred.await()
        deferred.exception?.let { throw ExecutionException(it) }
        return deferred.result
    }
}
