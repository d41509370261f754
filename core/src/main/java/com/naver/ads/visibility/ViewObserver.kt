package com.naver.ads.visibility

import android.graphics.Rect
import android.view.View

import androidx.annotation.FloatRange
import androidx.annotation.IntRange

import com.naver.ads.internal.AttachObserverContext
import com.naver.ads.internal.DefaultViewObserver
import com.naver.ads.internal.ExposureChangeObserverContext
import com.naver.ads.internal.ImpressionViewObserverContext
import com.naver.ads.internal.VisibilityTimeObserverContext
import com.naver.ads.util.DeviceUtils
import kotlin.math.max

abstract class ViewObserver {

    /**
     * By default the background state is checked; passing true treats the view as in the
     * foreground.
     */
    abstract fun observe(ignoreBackgroundState: Boolean = false)

    abstract fun observe(changedTargetView: View, ignoreBackgroundState: Boolean = false)

    abstract fun unobserve()

    abstract fun disconnect()

    /**
     * Adds an attach observer to this observer.
     *
     * @param callback A callback that receives the visibility entry.
     * @return This ViewObserver instance, to allow method chaining.
     */
    fun addAttachObserver(callback: ViewObserverCallback<DefaultViewObserverEntry>): ViewObserver {
        // This has an effect only when this instance is a DefaultViewObserver; for any other
        // subclass the callback is dropped and the same instance is still returned.
        attachObserverContext(
            this,
            AttachObserverContext(callback = callback)
        )

        return this
    }

    /**
     * Adds an observer for exposure changes.
     *
     * @param callback A callback that receives the visibility entry.
     * @return This ViewObserver instance, to allow method chaining.
     */
    fun addExposureChangeObserver(callback: ViewObserverCallback<DefaultViewObserverEntry>): ViewObserver {
        attachObserverContext(
            this,
            ExposureChangeObserverContext(callback = callback)
        )

        return this
    }

    /**
     * Adds a ratio-based impression observer with an exposure interval.
     *
     * This is triggered when the view's visibility meets given criteria.
     *
     * [visibilityRatio]: Threshold of visible area ratio.
     * [visibilityTimeMillis]: Minimum duration to maintain visibility.
     *
     * @param callback A callback that receives the visibility entry.
     * @return This ViewObserver instance, to allow method chaining.
     */
    fun addImpressionObserver(
        @FloatRange(from = 0.0, to = 1.0) visibilityRatio: Double,
        @IntRange(from = 0) visibilityTimeMillis: Long,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ): ViewObserver {
        // The single duration is wrapped in a one-element set so that single- and multi-duration
        // impression observers share ImpressionViewObserverContext.
        attachObserverContext(
            this,
            ImpressionViewObserverContext(
                visibilityRatio = visibilityRatio,
                exposureTimeMillisSet = setOf(visibilityTimeMillis),
                callback = callback
            )
        )

        return this
    }

    /**
     * Adds a pixel-based impression observer with an exposure interval.
     *
     * This callback is triggered when the view's visibility meets given criteria.
     *
     * [visibilityPx]: The minimum visible area in pixels.
     * [visibilityTimeMillis]: Minimum duration to maintain visibility.
     *
     * @param callback A callback that receives the visibility entry.
     * @return This ViewObserver instance, to allow method chaining.
     */
    fun addImpressionObserver(
        @IntRange(from = 1) visibilityPx: Int,
        @IntRange(from = 0) visibilityTimeMillis: Long,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ): ViewObserver {
        attachObserverContext(
            this,
            ImpressionViewObserverContext(
                visibilityPx = visibilityPx,
                exposureTimeMillisSet = setOf(visibilityTimeMillis),
                callback = callback
            )
        )

        return this
    }

    /**
     * Adds a ratio-based impression observer with an exposure interval.
     *
     * This is triggered when the view's visibility meets given criteria.
     *
     * [visibilityRatio]: Threshold of visible area ratio.
     * [visibilityTimeMillisSet]: Set of minimum durations to maintain visibility.
     *
     * @param callback A callback that receives the visibility entry.
     * @return This ViewObserver instance, to allow method chaining.
     */
    fun addImpressionObserver(
        @FloatRange(from = 0.0, to = 1.0) visibilityRatio: Double,
        visibilityTimeMillisSet: Set<Long>,
        callback: ImpressionObserverCallback<DefaultViewObserverEntry>
    ): ViewObserver {
        // This overload takes an ImpressionObserverCallback rather than a ViewObserverCallback.
        attachObserverContext(
            this,
            ImpressionViewObserverContext(
                visibilityRatio = visibilityRatio,
                exposureTimeMillisSet = visibilityTimeMillisSet,
                callback = callback
            )
        )

        return this
    }

    /**
     * Adds a pixel-based impression observer with an exposure interval.
     *
     * This callback is triggered when the view's visibility meets given criteria.
     *
     * [visibilityPx]: The minimum visible area in pixels.
     * [visibilityTimeMillisSet]: Set of minimum durations to maintain visibility.
     *
     * @param callback A callback that receives the visibility entry.
     * @return This ViewObserver instance, to allow method chaining.
     */
    fun addImpressionObserver(
        @IntRange(from = 1) visibilityPx: Int,
        visibilityTimeMillisSet: Set<Long>,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ): ViewObserver {
        attachObserverContext(
            this,
            ImpressionViewObserverContext(
                visibilityPx = visibilityPx,
                exposureTimeMillisSet = visibilityTimeMillisSet,
                callback = callback
            )
        )

        return this
    }


    /**
     * Adds a ratio-based interest observer.
     *
     * This is triggered when the view's visibility meets given criteria.
     *
     * [visibilityRatio]: Threshold of visible area ratio.
     * [visibilityTimeMillis]: Minimum duration to maintain visibility.
     *
     * @param callback A callback that receives the visibility entry.
     * @return This ViewObserver instance, to allow method chaining.
     */
    fun addInterestObserver(
        @FloatRange(from = 0.0, to = 1.0) visibilityRatio: Double,
        @IntRange(from = 0) visibilityTimeMillis: Long,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ): ViewObserver {
        attachObserverContext(
            this,
            VisibilityTimeObserverContext(
                visibilityRatio = visibilityRatio,
                visibilityTimeMillis = visibilityTimeMillis,
                callback = callback
            )
        )

        return this
    }

    companion object {

        /**
         * Returns current view observer entry based on the visibility.
         *
         * [ignoreBackgroundState]: When true, the background state is not checked and the view is treated as in the foreground.
         *
         * @return A view observer entry that contains information related to view visibility.
         */
        fun View.currentObserverEntry(ignoreBackgroundState: Boolean = false): DefaultViewObserverEntry {
            var visibleRect: Rect? = null
            var visibilityRatio = 0.0
            var visibilityPx = 0
            var isViewVisible = false
            var isIntersectingCenterHorizontal = false
            var isIntersectingCenterVertical = false

            // When ignoreBackgroundState is true this is always false, so the entry reports
            // foreground even if the app is backgrounded.
            val isInBackground = ignoreBackgroundState.not() && BackgroundDetector.isInBackground()
            // Geometry is measured only when the view is attached and shown and not in the
            // background. Otherwise the entry keeps its defaults: null rect, zero ratio and
            // pixels, and isViewVisible false.
            if (isViewVisible(this) && isInBackground.not()) {
                isViewVisible = true

                val globalRect = Rect()
                // The size check keeps the ratio's divisor non-zero. getGlobalVisibleRect returns
                // false when the view is entirely clipped, and the entry then has isViewVisible
                // true but zero area.
                if (this.width > 0 && this.height > 0 && getGlobalVisibleRect(globalRect)) {
                    // An unknown screen size becomes 0, which puts the center at 0. Center
                    // intersection can then be true only for a rect touching the left or top edge.
                    val screenWidth = DeviceUtils.getScreenWidthInPixels(context) ?: 0
                    val screenHeight = DeviceUtils.getScreenHeightInPixels(context) ?: 0
                    // A 1080-pixel-wide screen gives a center of 540f; the float keeps half pixels
                    // on odd widths.
                    val centerX = screenWidth / 2f
                    val centerY = screenHeight / 2f
                    // This is the visible area, not the full view. A 1080x600 visible slice gives
                    // 648000, computed in Int.
                    visibilityPx = globalRect.width() * globalRect.height()
                    // The bounds are inclusive, so a rect whose edge lies exactly on the center
                    // line counts as intersecting.
                    isIntersectingCenterHorizontal =
                        globalRect.left <= centerX && globalRect.right >= centerX
                    isIntersectingCenterVertical =
                        globalRect.top <= centerY && globalRect.bottom >= centerY
                    // The ratio is visible area over full view area. A 1080x1200 view showing
                    // 1080x600 gives 0.5. Only the lower bound is clamped here.
                    visibilityRatio =
                        max(0.0, (visibilityPx.toDouble() / (this.width * this.height)))
                    // This clamp keeps the pixel count non-negative.
                    visibilityPx = max(0, visibilityPx)

                    // This is set only after a successful measurement, so a non-null rect means
                    // the numbers above were computed.
                    visibleRect = globalRect
                }
            }

            return DefaultViewObserverEntry(
                intersectingRect = visibleRect,
                intersectingRatio = visibilityRatio,
                intersectingPx = visibilityPx,
                attached = isViewVisible,
                isFullyIntersectingCenterHorizontal = isIntersectingCenterHorizontal,
                isFullyIntersectingCenterVertical = isIntersectingCenterVertical,
                inBackground = isInBackground
            )
        }

        /**
         * Adds an attach observer to the view.
         *
         * @param callback A callback that receives the visibility entry.
         * @return A [ViewObserver] instance to manage the observer.
         */
        @JvmStatic
        fun View.addAttachObserver(callback: ViewObserverCallback<DefaultViewObserverEntry>): ViewObserver {
            // Every call creates a new DefaultViewObserver, so two calls give two independent
            // observers. To put several contexts on one observer, chain the instance methods on
            // the returned value.
            return addObserverContext(
                AttachObserverContext(callback = callback)
            )
        }

        /**
         * Adds an observer for exposure changes.
         *
         * @param callback A callback that receives the visibility entry.
         * @return A [ViewObserver] instance to manage the observer.
         */
        @JvmStatic
        fun View.addExposureChangeObserver(callback: ViewObserverCallback<DefaultViewObserverEntry>): ViewObserver {
            return addObserverContext(
                ExposureChangeObserverContext(callback = callback)
            )
        }

        /**
         * Adds a ratio-based impression observer with an exposure interval.
         *
         * This is triggered when the view's visibility meets given criteria.
         *
         * [visibilityRatio]: Threshold of visible area ratio.
         * [visibilityTimeMillis]: Minimum duration to keep the visibility.
         *
         * @param callback A callback that receives the visibility entry.
         * @return A [ViewObserver] instance to manage the observer.
         */
        @JvmStatic
        fun View.addImpressionObserver(
            @FloatRange(from = 0.0, to = 1.0) visibilityRatio: Double,
            @IntRange(from = 0) visibilityTimeMillis: Long,
            callback: ViewObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {

            return addObserverContext(
                ImpressionViewObserverContext(
                    visibilityRatio = visibilityRatio,
                    exposureTimeMillisSet = setOf(visibilityTimeMillis),
                    callback = callback
                )
            )
        }

        /**
         * Adds a pixel-based impression observer with an exposure interval.
         *
         * This callback is triggered when the view's visibility meets given criteria.
         *
         * [visibilityPx]: The minimum visible area in pixels.
         * [visibilityTimeMillis]: Minimum duration to maintain visibility.
         *
         * @param callback A callback that receives the visibility entry.
         * @return A [ViewObserver] instance to manage the observer.
         */
        @JvmStatic
        fun View.addImpressionObserver(
            @IntRange(from = 1) visibilityPx: Int,
            @IntRange(from = 0) visibilityTimeMillis: Long,
            callback: ViewObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {

            return addObserverContext(
                ImpressionViewObserverContext(
                    visibilityPx = visibilityPx,
                    exposureTimeMillisSet = setOf(visibilityTimeMillis),
                    callback = callback
                )
            )
        }

        /**
         * Adds a ratio-based impression observer with an exposure interval.
         *
         * This is triggered when the view's visibility meets given criteria.
         *
         * [visibilityRatio]: Threshold of visible area ratio.
         * [visibilityTimeMillisSet]: Set of minimum durations to maintain visibility.
         *
         * @param callback A callback that receives the visibility entry.
         * @return A [ViewObserver] instance to manage the observer.
         */
        @JvmStatic
        fun View.addImpressionObserver(
            @FloatRange(from = 0.0, to = 1.0) visibilityRatio: Double,
            visibilityTimeMillisSet: Set<Long>,
            callback: ImpressionObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {
            return addObserverContext(
                ImpressionViewObserverContext(
                    visibilityRatio = visibilityRatio,
                    exposureTimeMillisSet = visibilityTimeMillisSet,
                    callback = callback
                )
            )
        }

        /**
         * Adds a pixel-based impression observer with an exposure interval.
         *
         * This callback is triggered when the view's visibility meets given criteria.
         *
         * [visibilityPx]: The minimum visible area in pixels.
         * [visibilityTimeMillisSet]: Set of minimum durations to maintain visibility.
         *
         * @param callback A callback that receives the visibility entry.
         * @return A [ViewObserver] instance to manage the observer.
         */
        @JvmStatic
        fun View.addImpressionObserver(
            @IntRange(from = 1) visibilityPx: Int,
            visibilityTimeMillisSet: Set<Long>,
            callback: ImpressionObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {
            return addObserverContext(
                ImpressionViewObserverContext(
                    visibilityPx = visibilityPx,
                    exposureTimeMillisSet = visibilityTimeMillisSet,
                    callback = callback
                )
            )
        }

        /**
         * Adds a ratio-based interest observer.
         *
         * This is triggered when the view's visibility meets given criteria.
         *
         * [visibilityRatio]: Threshold of visible area ratio.
         * [visibilityTimeMillis]: Minimum duration to maintain visibility.
         *
         * @param callback A callback that receives the visibility entry.
         * @return A [ViewObserver] instance to manage the observer.
         */
        @JvmStatic
        fun View.addInterestObserver(
            @FloatRange(from = 0.0, to = 1.0) visibilityRatio: Double,
            @IntRange(from = 0) visibilityTimeMillis: Long,
            callback: ViewObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {
            return addObserverContext(
                VisibilityTimeObserverContext(
                    visibilityRatio = visibilityRatio,
                    visibilityTimeMillis = visibilityTimeMillis,
                    callback = callback
                )
            )
        }

        /**
         * Creates a [DefaultViewObserver] for this view and attaches [observerContext] to it.
         */
        fun View.addObserverContext(
            observerContext: ViewObserverContext<out ViewObserverEntry>,
            currentObserverEntry: (target: View, ignoreBackgroundState: Boolean) -> ViewObserverEntry =
                { target, ignoreBackgroundState -> target.currentObserverEntry(ignoreBackgroundState) }
        ): ViewObserver {
            // The observer is bound to this view as its target. The entry function receives the
            // target and the background flag on each evaluation.
            val defaultViewObserver = DefaultViewObserver(
                targetView = this,
                currentObserverEntry = currentObserverEntry
            )

            attachObserverContext(
                observer = defaultViewObserver,
                observerContext = observerContext
            )

            return defaultViewObserver
        }

        internal fun isViewVisible(view: View): Boolean {
            // isShown is true only if this view and all its ancestors are VISIBLE. Both checks are
            // needed because a detached view may still report its own visibility flag.
            return view.isAttachedToWindow && view.isShown
        }

        // Contexts are attached only to DefaultViewObserver instances; other observers are returned unchanged.
        @Suppress("UNCHECKED_CAST")
        internal fun attachObserverContext(
            observer: ViewObserver,
            observerContext: ViewObserverContext<out ViewObserverEntry>
        ): ViewObserver {
            if (observer is DefaultViewObserver) {
                // The out-projection is cast away for attachContext. Because of erasure the cast
                // is not checked here, so a mismatch between entry and context types would surface
                // only when the context reads the entry.
                observer.attachContext(observerContext as ViewObserverContext<ViewObserverEntry>)
            }

            return observer
        }
    }
}
