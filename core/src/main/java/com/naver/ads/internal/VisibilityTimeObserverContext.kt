/*
 * Fires the callback once a view has stayed at or above the visibility ratio for the required
 * continuous time. It fires again when the view later stops intersecting. Each viewable check adds
 * the uptime elapsed since the previous viewable check, and any non-viewable check resets the
 * total.
 */
package com.naver.ads.internal

import android.os.SystemClock
import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import com.naver.ads.visibility.AbstractViewObserverContext
import com.naver.ads.visibility.DefaultViewObserverEntry
import com.naver.ads.visibility.ViewObserverCallback
import java.util.concurrent.atomic.AtomicBoolean

internal class VisibilityTimeObserverContext(
    @FloatRange(from = 0.0, to = 1.0) private val visibilityRatio: Double,
    @IntRange(from = 0) private val visibilityTimeMillis: Long,
    callback: ViewObserverCallback<DefaultViewObserverEntry>,
) : AbstractViewObserverContext<DefaultViewObserverEntry>(
    callback,
) {

    override val fired = AtomicBoolean(false)

    private var wasIntersecting = false
    // It has been visible enough time.
    private var fireOnVisible = false

    private var continuousVisibilityTimeMillis = 0L

    override var oldObserverEntry = DefaultViewObserverEntry.BASE

    override fun isInvalidated(): Boolean = false

    override fun internalCheck(observerEntry: DefaultViewObserverEntry) {
        val nowTimeMillis = SystemClock.uptimeMillis()
        val isViewableNow = (observerEntry.intersectingRatio >= visibilityRatio)
        // Unless visibilityTimeMillis is 0, the first viewable check only sets wasIntersecting,
        // and the next one stamps the time. Example: with 1000 ms and checks at 0, 600, 1100 and
        // 1700 ms, the total reaches 500 and then 1100, so it fires at 1700.
        if ((wasIntersecting || visibilityTimeMillis == 0L) && isViewableNow) {
            // Long.MIN_VALUE marks that no earlier viewable check exists, so nothing is added.
            if (previousTimeMillis != Long.MIN_VALUE) {
                continuousVisibilityTimeMillis += nowTimeMillis - previousTimeMillis
            }
            if (!fireOnVisible && (continuousVisibilityTimeMillis >= visibilityTimeMillis)) {
                fireOnVisible = true
                fire(observerEntry)
                fired.set(true)
            }
            previousTimeMillis = nowTimeMillis
        } else {
            // The hide event follows only a visible event and needs the view to be fully out of
            // view; just dropping below the ratio only resets the timer.
            if (fireOnVisible && !observerEntry.isIntersecting) {
                fireOnVisible = false
                fire(observerEntry)
                fired.set(true)
            }
            continuousVisibilityTimeMillis = 0
            previousTimeMillis = Long.MIN_VALUE
        }
        wasIntersecting = isViewableNow
    }

    override fun reset(inBackground: Boolean) {
        super.reset(inBackground)

        oldObserverEntry = DefaultViewObserverEntry.BASE
        continuousVisibilityTimeMillis = 0

        previousTimeMillis = Long.MIN_VALUE
        wasIntersecting = false
        fireOnVisible = false
    }
}
