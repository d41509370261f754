/*
 * Wraps a typed function as an untyped SuccessCallback, casting each result to T unchecked; two
 * adapters are equal when their wrapped functions are equal.
 */
package com.naver.ads.internal

import com.naver.ads.deferred.SuccessCallback

internal class SuccessCallbackAdapter<T : Any>(
    private val function: (T) -> Unit
) : SuccessCallback<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        function(result as T)
    }

    override fun equals(other: Any?) = (other is SuccessCallbackAdapter<*>) && (function == other.function)

    override fun hashCode() = function.hashCode()
}
