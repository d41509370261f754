/*
 * Links a target view to a list of observer contexts. observe hooks the view's listeners, a
 * background callback and a repeating check, and all of them call check, which builds one entry
 * through currentObserverEntry and hands it to each context. unobserve undoes the hooks but keeps
 * the contexts, while disconnect also forgets them. attachContext works before or after observe.
 */
package com.naver.ads.internal

import android.os.Handler
import android.os.Looper
import android.view.View
import com.naver.ads.util.RepeatableAction
import com.naver.ads.visibility.BackgroundDetector
import com.naver.ads.visibility.ViewObserver
import com.naver.ads.visibility.ViewObserverContext
import com.naver.ads.visibility.ViewObserverEntry
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Checks its contexts against its target view's entry while it observes: on each layout, scroll
 * and attach change of the view, and every [CHECK_INTERVAL_MILLIS] so visible times add up. A
 * context that is invalidated is dropped, and all are reset when the app goes to the background
 * or comes back, and when observing starts again.
 */
internal class DefaultViewObserver(
    private var targetView: View,
    private val currentObserverEntry: (View, Boolean) -> ViewObserverEntry,
) : ViewObserver() {
    /**
     * Iteration runs over a snapshot, so check can remove a context in the middle of the loop, and
     * addIfAbsent keeps duplicates out.
     */
    private val contexts = CopyOnWriteArrayList<ViewObserverContext<ViewObserverEntry>>()
    /**
     * Set by observe and passed to currentObserverEntry on every check.
     */
    private var ignoreBackgroundState = false
    /**
     * It starts with no delay and then repeats every 100 ms on the main looper, so checks touch
     * the view on the main thread.
     */
    private val repeatableCheck = RepeatableAction(Handler(Looper.getMainLooper()), 0, CHECK_INTERVAL_MILLIS) { check() }
    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> check() }
    private val scrollListener = View.OnScrollChangeListener { _, _, _, _, _ -> check() }
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = check()

        override fun onViewDetachedFromWindow(v: View) = check()
    }
    private val backgroundStateChangeCallback = object : BackgroundDetector.BackgroundStateChangeCallback {
        override fun onBackgroundStateChanged(isBackground: Boolean) {
            // Every context is reset with the new state before the check, so that check compares
            // against a fresh start.
            contexts.forEach { it.reset(isBackground) }
            check()
        }
    }

    fun attachContext(observerContext: ViewObserverContext<ViewObserverEntry>) {
        contexts.addIfAbsent(observerContext)
    }

    override fun observe(ignoreBackgroundState: Boolean) {
        observe(targetView, ignoreBackgroundState)
    }

    override fun observe(changedTargetView: View, ignoreBackgroundState: Boolean) {
        // Unhooking first means switching views leaves no listeners on the old one and no second
        // loop running.
        unobserve()
        targetView = changedTargetView
        this.ignoreBackgroundState = ignoreBackgroundState
        // Contexts are reset with the current background state before any listener can call check.
        contexts.forEach { it.reset(BackgroundDetector.isInBackground()) }
        targetView.addOnLayoutChangeListener(layoutListener)
        // A view holds only one scroll listener, so this one takes that slot and unobserve sets it
        // back to null.
        targetView.setOnScrollChangeListener(scrollListener)
        targetView.addOnAttachStateChangeListener(attachListener)
        BackgroundDetector.addCallback(backgroundStateChangeCallback)
        repeatableCheck.start()
    }

    override fun unobserve() {
        repeatableCheck.stop()
        targetView.removeOnLayoutChangeListener(layoutListener)
        targetView.setOnScrollChangeListener(null)
        targetView.removeOnAttachStateChangeListener(attachListener)
        BackgroundDetector.removeCallback(backgroundStateChangeCallback)
    }

    override fun disconnect() {
        unobserve()
        // With the list cleared, a later observe checks nothing until contexts are attached again.
        contexts.clear()
    }

    private fun check() {
        // One entry is shared by every context in this pass.
        val entry = currentObserverEntry(targetView, ignoreBackgroundState)
        for (observerContext in contexts) {
            observerContext.check(entry)
            // An invalidated context is removed at once, and the loop goes on over its snapshot.
            if (observerContext.isInvalidated()) {
                contexts.remove(observerContext)
            }
        }
    }

    private companion object {
        /**
         * The interval between repeated checks, in milliseconds.
         */
        const val CHECK_INTERVAL_MILLIS = 100L
    }
}
