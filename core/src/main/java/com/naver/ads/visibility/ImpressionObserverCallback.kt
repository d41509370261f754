/*
 * Receives the reached visible times as a set, so each time appears once.
 */
package com.naver.ads.visibility

/**
 * An impression callback that also hears which of its visible times were reached.
 */
interface ImpressionObserverCallback<T : ViewObserverEntry> : ViewObserverCallback<T> {
    fun onFulfilled(fulfilled: Set<Long>)
}
