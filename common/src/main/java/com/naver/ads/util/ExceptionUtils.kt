package com.naver.ads.util

import kotlin.jvm.JvmStatic

object ExceptionUtils {

    /**
     * Returns the cause of [e] if the class of [e] is one of [unwrapClasses]
     * and its cause is an Exception. Otherwise returns [e].
     *
     * @param e the exception to unwrap
     * @param unwrapClasses the exception classes to unwrap
     */
    @JvmStatic
    fun <T : Exception> unwrapException(e: Exception, vararg unwrapClasses: Class<out T>): Exception {
        // Exact class match only; subclasses of a listed class are not unwrapped.
        val unwrapClass = unwrapClasses.firstOrNull { e.javaClass == it }
        // Only one level is removed; a cause that is not an Exception returns e unchanged.
        return if (unwrapClass != null && e.cause is Exception) e.cause as Exception else e
    }
}
