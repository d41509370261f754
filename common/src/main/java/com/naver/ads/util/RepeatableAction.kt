package com.naver.ads.util

import android.os.Handler
import androidx.annotation.IntRange
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A util class that can run the code block used repeatedly.
 *
 * @param handler The handler to run an action.
 * @param initialDelayTimeMillis An initial delay time to run for the first time in millis.
 * @param throttleTimeMillis A throttle time to run repeatedly in millis.
 * @param callback The callback will be executed with the throttle time in millis.
 */
class RepeatableAction(
    private val handler: Handler,
    @IntRange(from = 0) private val initialDelayTimeMillis: Long,
    @IntRange(from = 100) private val throttleTimeMillis: Long,
    private val callback: RepeatableActionCallback
) {
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    private val scheduled: AtomicBoolean = AtomicBoolean(false)
    /**
     * Clearing scheduled before start() lets it post the next run at the throttle interval. That
     * run is posted before the callback, so a stop() inside the callback cancels it.
     */
    private val dispatcher = Runnable {
        scheduled.set(false)
        start()

        callback.doAction()
    }

    fun start() {
        // The first start() after construction or stop() waits the initial delay. Later calls post
        // only when no run is pending, so repeated start() calls never stack dispatches.
        if (initialized.compareAndSet(false, true)) {
            scheduled.set(true)
            handler.postDelayed(dispatcher, initialDelayTimeMillis)
        } else if (scheduled.compareAndSet(false, true)) {
            handler.postDelayed(dispatcher, throttleTimeMillis)
        }
    }

    fun stop() {
        // Resetting initialized makes the next start() use the initial delay again.
        initialized.set(false)
        scheduled.set(false)
        handler.removeCallbacks(dispatcher)
    }

    fun interface RepeatableActionCallback {
        fun doAction()
    }
}
