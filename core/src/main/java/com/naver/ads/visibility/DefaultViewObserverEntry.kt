package com.naver.ads.visibility

import android.graphics.Rect

data class DefaultViewObserverEntry(
    val intersectingRect: Rect?,
    val intersectingRatio: Double,
    val intersectingPx: Int,
    val attached: Boolean,
    /** Whether the View's horizontal center is fully included. */
    val isFullyIntersectingCenterHorizontal: Boolean,
    /** Whether the View's vertical center is fully included. */
    val isFullyIntersectingCenterVertical: Boolean,
    /** Whether the view is currently not in the foreground. */
    val inBackground: Boolean
) : ViewObserverEntry {

    /**
     * Based only on pixel count, not the ratio or rect, so a single overlapping pixel counts.
     */
    val isIntersecting: Boolean
        get() = intersectingPx > 0

    companion object {
        /**
         * Empty entry with no rect, zero overlap, detached and not in background. Other entries
         * can be derived from it with copy().
         */
        internal val BASE = DefaultViewObserverEntry(
            intersectingRect = null,
            intersectingRatio = 0.0,
            intersectingPx = 0,
            attached = false,
            isFullyIntersectingCenterHorizontal = false,
            isFullyIntersectingCenterVertical = false,
            inBackground = false
        )
    }
}
