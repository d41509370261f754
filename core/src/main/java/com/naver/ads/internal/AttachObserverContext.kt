/*
 * An observer context that fires its callback once an entry reports the view attached and then
 * asks to be dropped. DefaultViewObserver removes a context as soon as isInvalidated returns true,
 * so after firing it gets no more entries from that observer.
 */
package com.naver.ads.internal

import com.naver.ads.visibility.AbstractViewObserverContext
import com.naver.ads.visibility.DefaultViewObserverEntry
import com.naver.ads.visibility.ViewObserverCallback

internal class AttachObserverContext(
    callback: ViewObserverCallback<DefaultViewObserverEntry>,
) : AbstractViewObserverContext<DefaultViewObserverEntry>(callback) {

    override var oldObserverEntry: DefaultViewObserverEntry = DefaultViewObserverEntry.BASE

    /**
     * Fires on the first entry reporting attached. The fired flag then makes isInvalidated return
     * true.
     */
    override fun internalCheck(observerEntry: DefaultViewObserverEntry) {
        // Detached entries are ignored, so nothing fires until one reports attached.
        if (observerEntry.attached) {
            fire(observerEntry)
            fired.set(true)
        }
    }

    override fun isInvalidated(): Boolean {
        return fired.get()
    }

    /**
     * After the base reset, the previous entry returns to BASE, so the next check compares against
     * the initial state.
     */
    override fun reset(inBackground: Boolean) {
        super.reset(inBackground)
        oldObserverEntry = DefaultViewObserverEntry.BASE
    }
}
