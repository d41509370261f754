/*
 * Declares a handler that opens click-through strings from a Context; the ebp overload delegates
 * to the deprecated one.
 */
package com.naver.ads.util

import android.content.Context

interface ClickHandler {
    @Deprecated("Use handleClick with an external browser preference (ebp) instead.")
    fun handleClick(context: Context, vararg clickThroughs: String): Boolean

    /**
     * Ignores ebp and forwards the same strings, so implementers overriding only the deprecated
     * method still work.
     */
    fun handleClick(context: Context, ebp: Int, vararg clickThroughs: String): Boolean {
        return handleClick(context, *clickThroughs)
    }
}
