/*
 * Static wrappers over android.util.Log, marked JvmStatic so Java calls them like plain static
 * methods; each one passes the tag and message straight through.
 */
package com.naver.ads

import android.util.Log

/**
 * The SDK's log. Messages go to Logcat as they are, with no format processing.
 */
object NasLogger {
    @JvmStatic
    fun v(tag: String, message: String?) {
        // A null message is logged as the text "null", because Kotlin's toString on null gives
        // that.
        Log.v(tag, message.toString())
    }

    @JvmStatic
    fun d(tag: String, message: String?) {
        Log.d(tag, message.toString())
    }

    @JvmStatic
    fun w(tag: String, message: String?) {
        Log.w(tag, message.toString())
    }

    @JvmStatic
    fun w(tag: String, message: String?, throwable: Throwable) {
        Log.w(tag, message, throwable)
    }

    @JvmStatic
    fun e(tag: String, message: String?) {
        Log.e(tag, message.toString())
    }
}
