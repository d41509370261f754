/*
 * Keeps at most one delayed run posted to the handler at a time.
 */
package com.naver.ads.util

import android.os.Handler

/**
 * Runs an action once after a delay on [handler]. Starting again replaces the pending run;
 * stopping cancels it.
 */
class OneTimeAction(private val handler: Handler) {
    private var pending: Runnable? = null

    fun start(delayMillis: Long, action: () -> Unit) {
        stop()
        pending = Runnable {
            // Cleared before the action runs, so an action that calls start again keeps its new
            // pending run.
            pending = null
            action()
        }.also { handler.postDelayed(it, delayMillis) }
    }

    fun stop() {
        pending?.let(handler::removeCallbacks)
        pending = null
    }
}
