/*
 * Reports each change of the view's entry to its callback. isInvalidated is always false, so
 * DefaultViewObserver keeps this context until disconnect clears the list.
 */
package com.naver.ads.internal

import com.naver.ads.visibility.AbstractViewObserverContext
import com.naver.ads.visibility.DefaultViewObserverEntry
import com.naver.ads.visibility.ViewObserverCallback

/**
 * Fires on each entry that differs from the previous one; it never ends by itself.
 */
internal class ExposureChangeObserverContext(
    callback: ViewObserverCallback<DefaultViewObserverEntry>,
) : AbstractViewObserverContext<DefaultViewObserverEntry>(callback) {

    override var oldObserverEntry: DefaultViewObserverEntry = DefaultViewObserverEntry.BASE

    override fun internalCheck(observerEntry: DefaultViewObserverEntry) {
        // Entries are compared with equals; after a reset the comparison is against BASE, so the
        // first entry fires unless it equals BASE.
        if (observerEntry != oldObserverEntry) {
            fire(observerEntry)
            fired.set(true)
        }
    }

    override fun isInvalidated(): Boolean = false

    override fun reset(inBackground: Boolean) {
        super.reset(inBackground)
        oldObserverEntry = DefaultViewObserverEntry.BASE
    }
}
