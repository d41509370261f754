/*
 * Turns throwables into text and tests whether the stack frames of a throwable's cause chain, or
 * of a thread, come from classes whose names start with given prefixes, with packagePrefix always
 * added to them.
 */
package com.naver.ads.internal

import java.io.PrintWriter
import java.io.StringWriter

internal const val packagePrefix = "com.naver.ads."

internal fun Throwable.stackTraceToString(): String {
    val stackTraceString = StringWriter()
    this.printStackTrace(PrintWriter(stackTraceString))
    return stackTraceString.toString()
}

internal fun Throwable.describeCause(): String? = cause?.toString()

internal fun Throwable?.throwableHasPrefix(prefixes: Collection<String>): Boolean {
    var throwable: Throwable? = this
    var prevThrowable: Throwable? = null
    // Stops at a null cause or when a cause equals the throwable before it, and returns true at
    // the first matching frame.
    while (throwable != null && throwable != prevThrowable) {
        val classNames = throwable.stackTrace.map { it.className }
        if (classNames.any { it.classNameHasPrefix(prefixes) }) {
            return true
        }

        prevThrowable = throwable
        throwable = throwable.cause
    }
    return false
}

internal fun Thread?.threadHasPrefix(prefixes: Collection<String>): Boolean {
    // A null thread or a null stack trace gives false.
    return this?.stackTrace?.any { it.className.classNameHasPrefix(prefixes) } ?: false
}

// The SDK's own package prefix is always checked before the given prefixes.
private fun String.classNameHasPrefix(prefixes: Collection<String>): Boolean {
    val prefixList = mutableListOf<String>().apply {
        add(packagePrefix)
        addAll(prefixes)
    }
    return prefixList.any { startsWith(it) }
}
