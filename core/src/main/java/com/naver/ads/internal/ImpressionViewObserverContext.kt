/*
 * Measures how long an observed view stays visible past either a ratio or a pixel threshold, and
 * fires the callback when one or more required exposure durations are met. Each check tests the
 * entry against the threshold, adds uptime only across consecutive visible checks, and removes the
 * durations it meets. The context is invalidated once no durations remain, and reset starts the
 * measurement over.
 */
package com.naver.ads.internal

import android.os.SystemClock
import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import com.naver.ads.visibility.AbstractViewObserverContext
import com.naver.ads.visibility.DefaultViewObserverEntry
import com.naver.ads.visibility.ImpressionObserverCallback
import com.naver.ads.visibility.ViewObserverCallback

internal class ImpressionViewObserverContext : AbstractViewObserverContext<DefaultViewObserverEntry> {

    override var oldObserverEntry: DefaultViewObserverEntry = DefaultViewObserverEntry.BASE

    private val visibilityRatio: Double
    private val visibilityPx: Int
    private val visibilityTimeMillisSet: MutableSet<Long>

    private var visibleTimeMillis = 0L
    private var wasVisible = false

    constructor(
        @FloatRange(from = 0.0, to = 1.0)
        visibilityRatio: Double,
        exposureTimeMillisSet: Set<Long>,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ) : super(callback) {
        this.visibilityRatio = visibilityRatio
        this.visibilityPx = Int.MIN_VALUE
        // Negative durations are dropped; a 0 duration lets a single visible check fulfil it.
        this.visibilityTimeMillisSet = filterNonNegativeTimes(exposureTimeMillisSet)
    }

    constructor(
        @IntRange(from = 1)
        visibilityPx: Int,
        exposureTimeMillisSet: Set<Long>,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ) : super(callback) {
        // In pixel mode the ratio is never read, because the pixel field is not Int.MIN_VALUE.
        this.visibilityRatio = Double.MIN_VALUE
        this.visibilityPx = visibilityPx
        this.visibilityTimeMillisSet = filterNonNegativeTimes(exposureTimeMillisSet)
    }

    override fun internalCheck(observerEntry: DefaultViewObserverEntry) {
        val currentTimeMillis = SystemClock.uptimeMillis()

        // Int.MIN_VALUE marks a ratio-based threshold instead of a pixel-based one
        val isVisible = if (visibilityPx == Int.MIN_VALUE) {
            observerEntry.intersectingRatio >= visibilityRatio
        } else {
            observerEntry.intersectingPx >= visibilityPx
        }

        // Time is measured only when the previous check was also visible or a 0 duration is still
        // pending; with {0} the first visible check adds nothing, yet 0 ms meets 0 and fires.
        if ((wasVisible || visibilityTimeMillisSet.contains(0L)) && isVisible) {
            if (previousTimeMillis != Long.MIN_VALUE) {
                // Visible checks at uptime 100 and 350 add 250 ms.
                visibleTimeMillis += currentTimeMillis - previousTimeMillis
            }

            val fulfilled = filterVisibilityRequirementMetTime(visibleTimeMillis)
            if (fulfilled.isNotEmpty()) {
                // Removing met durations keeps each from firing twice and drives invalidation once
                // the set is empty.
                visibilityTimeMillisSet.removeAll(fulfilled)
                fire(observerEntry)
                (observerContextCallback as? ImpressionObserverCallback<DefaultViewObserverEntry>)?.onFulfilled(
                    fulfilled
                )
            }

            previousTimeMillis = currentTimeMillis
        } else {
            // Any check that is not visible discards the accumulated time, so each threshold needs
            // one continuous visible span. A first visible check starts that span.
            visibleTimeMillis = 0
            previousTimeMillis = if (isVisible) currentTimeMillis else Long.MIN_VALUE
        }

        wasVisible = isVisible
    }

    override fun isInvalidated(): Boolean {
        return visibilityTimeMillisSet.isEmpty()
    }

    override fun reset(inBackground: Boolean) {
        super.reset(inBackground)
        // Restores the base entry together with the span fields so a restarted measurement begins
        // unseen.
        oldObserverEntry = DefaultViewObserverEntry.BASE
        visibleTimeMillis = 0
        previousTimeMillis = Long.MIN_VALUE
        wasVisible = false
    }

    private fun filterVisibilityRequirementMetTime(currentVisibleTimeMillis: Long): Set<Long> {
        // With 1200 ms accumulated, remaining durations 500 and 1000 are met but 2000 is not.
        return visibilityTimeMillisSet.filter { visibilityRequirementMet ->
            currentVisibleTimeMillis >= visibilityRequirementMet
        }.toSet()
    }

    private fun filterNonNegativeTimes(times: Set<Long>): MutableSet<Long> {
        return times.filter { it >= 0L }.toMutableSet()
    }
}
