/*
 * Precondition checks that return their input when it passes, so a call can wrap an expression;
 * failures throw NullPointerException, IllegalArgumentException or IllegalStateException with the
 * given message or a default one.
 */
package com.naver.ads.util

import android.os.Looper

/**
 * Preconditions. Each check returns the checked value or throws.
 */
object Validate {
    @JvmStatic
    @JvmOverloads
    fun <T> checkNotNull(value: T?, message: String? = null): T =
        value ?: throw NullPointerException(message ?: "The value is null.")

    /**
     * Null, "" and whitespace-only strings such as "  " all fail.
     */
    @JvmStatic
    @JvmOverloads
    fun checkStringNotBlank(value: String?, message: String? = null): String =
        if (value.isNullOrBlank()) throw IllegalArgumentException(message ?: "The string is blank.") else value

    @JvmStatic
    fun checkNotMainThread() {
        // On a thread with no Looper, myLooper is null, which differs from the main looper, so
        // such threads pass.
        checkState(Looper.myLooper() != Looper.getMainLooper(), "This must not be called on the main thread.")
    }

    @JvmStatic
    fun checkState(condition: Boolean, message: String) {
        if (!condition) {
            throw IllegalStateException(message)
        }
    }

    /**
     * Equal values pass: value 3 with min 3 returns 3.
     */
    @JvmStatic
    fun checkGreaterThanOrEqualTo(value: Int, min: Int, message: String): Int =
        if (value < min) throw IllegalArgumentException(message) else value

    @JvmStatic
    fun <T : Collection<*>> checkCollectionElementsNotNull(collection: T, name: String): T =
        if (collection.contains(null)) throw NullPointerException("$name must not contain null.") else collection
}
