/*
 * Base for view-observation conditions. check() skips the subclass when invalidated, otherwise
 * delegates to it, and then records the entry; reset() rearms the condition.
 */
package com.naver.ads.visibility

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A condition on the entries of a view: each check that is not invalidated runs [internalCheck],
 * which calls [fire] when the condition comes true. The entry is then kept as [oldObserverEntry].
 */
abstract class AbstractViewObserverContext<T : ViewObserverEntry>(
    override val observerContextCallback: ViewObserverCallback<T>,
) : ViewObserverContext<T> {
    abstract var oldObserverEntry: T

    override val fired = AtomicBoolean(false)

    /** The time of the previous counted check, or Long.MIN_VALUE when none is counted. */
    protected var previousTimeMillis: Long = Long.MIN_VALUE

    abstract fun internalCheck(observerEntry: T)

    protected fun fire(observerEntry: T) {
        observerContextCallback.onObserved(observerEntry)
    }

    override fun check(observerEntry: T) {
        if (!isInvalidated()) {
            internalCheck(observerEntry)
        }
        // Recorded even when invalidated, so oldObserverEntry always holds the entry from the
        // latest check.
        oldObserverEntry = observerEntry
    }

    /**
     * Clears fired and the timer. inBackground is unused here, and oldObserverEntry is kept.
     */
    override fun reset(inBackground: Boolean) {
        fired.set(false)
        previousTimeMillis = Long.MIN_VALUE
    }
}
