package com.naver.ads.deferred

/**
 * Completes its [deferred] by hand. Only the first result or exception counts.
 */
class DeferredCompletionSource<TResult> {
    val deferred: Deferred<TResult> = Deferred()

    fun setResult(result: TResult) {
        deferred.complete(result, null)
    }

    fun setException(exception: Exception) {
        deferred.complete(null, exception)
    }

    /** Completes with what [block] gives, or fails with what it throws. */
    internal fun setResultOf(block: () -> TResult) {
        try {
            setResult(block())
        } catch (e: Exception) {
            setException(e)
        }
    }
}
