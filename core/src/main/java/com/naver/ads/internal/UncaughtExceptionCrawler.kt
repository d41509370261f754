/*
 * Installs an UncaughtExceptionReporter as the process-wide default uncaught exception handler and
 * passes it whatever handler was set before.
 */
package com.naver.ads.internal

import com.naver.ads.inspector.EventCrawler
import com.naver.ads.inspector.EventHub
import java.util.concurrent.atomic.AtomicBoolean

internal class UncaughtExceptionCrawler : EventCrawler {

    override fun register(eventHub: EventHub) {
        // The companion flag lets this run once per process, however many instances register, so
        // reporters are never wrapped around each other.
        if(registered.compareAndSet(false, true)) {
            @Suppress("ThrowableNotThrown")
            val currentUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionReporter(currentUncaughtExceptionHandler))
        }
    }

    companion object {
        private val registered = AtomicBoolean(false)
    }
}
