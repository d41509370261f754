/*
 * Keeps at most 100 breadcrumbs in a deque guarded by that deque's own lock and calls every
 * registered callback after each addition. Readers get a copy through breadcrumbs().
 */
package com.naver.ads.internal

import com.naver.ads.inspector.EventBreadcrumb
import com.naver.ads.inspector.EventHub
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The EventHub that keeps the latest breadcrumbs for error and crash reports and tells its
 * callbacks of each one.
 */
internal class EventSink : EventHub {
    private val breadcrumbs = ArrayDeque<EventBreadcrumb>()
    private val callbacks = CopyOnWriteArrayList<EventHub.BreadcrumbAddedCallback>()

    override fun addBreadcrumbAddedCallback(callback: EventHub.BreadcrumbAddedCallback) {
        // addIfAbsent means a callback registered twice is still called once per breadcrumb.
        callbacks.addIfAbsent(callback)
    }

    override fun removeBreadcrumbAddedCallback(callback: EventHub.BreadcrumbAddedCallback) {
        callbacks.remove(callback)
    }

    override fun addBreadcrumb(breadcrumb: EventBreadcrumb) {
        synchronized(breadcrumbs) {
            breadcrumbs.addLast(breadcrumb)
            // The oldest go first, so a report carries the most recent events.
            while (breadcrumbs.size > MAX_BREADCRUMBS) {
                // Adding the 101st breadcrumb drops the first one, leaving 100.
                breadcrumbs.removeFirst()
            }
        }
        // Callbacks run after the lock is released, on the caller's thread, so a slow callback
        // does not hold up other threads that add breadcrumbs.
        callbacks.forEach { it.onBreadcrumbAdded(breadcrumb) }
    }

    /**
     * A copy taken under the lock, which later additions do not change.
     */
    fun breadcrumbs(): List<EventBreadcrumb> = synchronized(breadcrumbs) { breadcrumbs.toList() }

    private companion object {
        const val MAX_BREADCRUMBS = 100
    }
}
