/*
 * One method, so Kotlin and Java callers can pass a lambda.
 */
package com.naver.ads.visibility

/**
 * Hears of the entry that made a view observer's condition come true.
 */
fun interface ViewObserverCallback<T : ViewObserverEntry> {
    fun onObserved(observerEntry: T)
}
