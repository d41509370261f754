/*
 * Declares what an observer context exposes: its callback, an atomic fired flag, invalidation,
 * entry checks and reset by background state.
 */
package com.naver.ads.visibility

import java.util.concurrent.atomic.AtomicBoolean

interface ViewObserverContext<T : ViewObserverEntry> {

    val observerContextCallback: ViewObserverCallback<T>

    fun isInvalidated(): Boolean

    val fired: AtomicBoolean

    fun check(observerEntry: T)

    fun reset(inBackground: Boolean)
}
