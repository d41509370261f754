package com.naver.ads.ui

import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import com.naver.ads.ui.AspectRatioDecorator.AspectRatioListener
import com.naver.ads.ui.AspectRatioDecorator.ResizeMode
import kotlin.math.abs

/**
 * When an adjustment is needed, the view is measured twice. The first pass gives the natural size,
 * and the second forces the corrected size with EXACTLY specs.
 */
internal class AspectRatioViewDecorator(
    view: View,
    private val superOnMeasureDispatcher: ViewDecorator.SuperOnMeasureDispatcher
) : ViewDecorator(view), AspectRatioDecorator {

    /**
     * Example: measured 200x100 (natural 2.0) with target 2.01 gives a difference of 0.005. That
     * is within tolerance, so no resize happens.
     */
    companion object {
        // Maximum allowable deformation fraction for aspect ratio correction.
        private const val MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f
    }

    // Dispatcher for handling aspect ratio update notifications.
    private val aspectRatioUpdateDispatcher = AspectRatioUpdateDispatcher()

    // Listener for receiving updates on aspect ratio changes.
    private var aspectRatioListener: AspectRatioListener? = null

    // Current target aspect ratio for the view.
    private var aspectRatio: Float = -1.0f

    // Resize option determining how the view will be resized.
    private var resizeMode = ResizeMode.FIT

    /**
     * An equal value returns early, so repeated calls do not trigger extra layout passes.
     */
    override fun setAspectRatio(aspectRatio: Float) {
        if (this.aspectRatio != aspectRatio) {
            // Sets the new aspect ratio if it differs from the current value.
            this.aspectRatio = aspectRatio
            // Requests layout to apply the new aspect ratio settings.
            view.requestLayout()
        }
    }

    override fun setAspectRatioListener(aspectRatioListener: AspectRatioListener?) {
        // Assigns the new aspect ratio listener.
        this.aspectRatioListener = aspectRatioListener
    }

    override fun setResizeMode(resizeMode: ResizeMode) {
        if (this.resizeMode != resizeMode) {
            // Updates the resize option and requests layout if it differs from the current value.
            this.resizeMode = resizeMode
            // Triggers layout adjustments for the new resize setting.
            view.requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure the view as usual to retrieve initial width and height values.
        superOnMeasureDispatcher.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // If the aspect ratio is invalid, no further adjustments are needed.
        if (aspectRatio <= 0f) {
            // Any non-positive ratio, including the default -1, keeps the first measure result and
            // notifies no listener.
            return
        }

        // Retrieve the initial measured dimensions.
        var width = view.measuredWidth
        // If height is 0, the natural ratio is infinite and the difference is -1. The view is then
        // treated as a mismatch.
        var height = view.measuredHeight

        // Compute the natural aspect ratio based on measured dimensions.
        val naturalAspectRatio = width / height.toFloat()
        // A positive difference means the target is wider than the measured size. Example: 100x100
        // with target 2.0 gives 2 / 1 - 1 = 1.
        val aspectDeformation = aspectRatio / naturalAspectRatio - 1

        // Check if the aspect ratio deformation is within an acceptable range.
        if (abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            // Within tolerance, the first measure result stands and no second pass happens, but
            // the listener still hears of it.
            aspectRatioUpdateDispatcher.scheduleUpdate(
                targetAspectRatio = aspectRatio,
                naturalAspectRatio = naturalAspectRatio,
                aspectRatioMismatch = false
            )
            return
        }

        // Adjust dimensions based on the specified resize option.
        when (resizeMode) {
            // Results are truncated by toInt. Width 100 at ratio 3 gives height 33, not 33.3.
            ResizeMode.FIXED_WIDTH -> {
                // Adjust height to maintain the aspect ratio with fixed width
                height = (width / aspectRatio).toInt()
            }
            ResizeMode.FIXED_HEIGHT -> {
                // Adjust width to maintain the aspect ratio with fixed height
                width = (height * aspectRatio).toInt()
            }
            ResizeMode.FIT -> {
                // If the target is wider, FIT shrinks the height. Example: 100x100 at ratio 2
                // becomes 100x50. Otherwise it shrinks the width.
                if (aspectDeformation > 0) {
                    // Adjust height to fit the aspect ratio based on the width
                    height = (width / aspectRatio).toInt()
                } else {
                    // Adjust width to fit the aspect ratio based on the height
                    width = (height * aspectRatio).toInt()
                }
            }
            ResizeMode.ZOOM -> {
                // ZOOM enlarges the other edge instead. Example: 100x100 at ratio 2 becomes
                // 200x100, which can exceed the parent's spec.
                if (aspectDeformation > 0) {
                    // Adjust width to zoom based on the height
                    width = (height * aspectRatio).toInt()
                } else {
                    // Adjust height to zoom based on the width
                    height = (width / aspectRatio).toInt()
                }
            }
            // FILL still reports a mismatch and re-measures with EXACTLY at the unchanged size.
            ResizeMode.FILL -> {
                // No adjustment performed; the measured size is kept.
            }
        }

        // This only stores the values. The listener runs later from the view's queue, after this
        // measure completes.
        aspectRatioUpdateDispatcher.scheduleUpdate(
            targetAspectRatio = aspectRatio,
            naturalAspectRatio = naturalAspectRatio,
            aspectRatioMismatch = true
        )

        // Set the adjusted dimensions in exact measure specifications.
        superOnMeasureDispatcher.onMeasure(
            makeMeasureSpec(width, EXACTLY),
            makeMeasureSpec(height, EXACTLY)
        )
    }

    /**
     * Coalesces notifications, so several measure passes before the queue runs produce one
     * callback carrying the latest values.
     */
    private inner class AspectRatioUpdateDispatcher : Runnable {

        private var targetAspectRatio: Float = 0f
        private var naturalAspectRatio: Float = 0f
        private var aspectRatioMismatch: Boolean = false
        /**
         * True while a post is pending. It prevents posting this runnable again.
         */
        private var scheduled: Boolean = false

        /**
         * Schedules an update for notifying the aspect
         * ratio listener.
         *
         * @param targetAspectRatio The target aspect ratio.
         * @param naturalAspectRatio The natural aspect ratio of
         * the view's measured size.
         * @param aspectRatioMismatch Whether there is a mismatch
         * between the target and natural aspect ratios.
         */
        fun scheduleUpdate(
            targetAspectRatio: Float,
            naturalAspectRatio: Float,
            aspectRatioMismatch: Boolean
        ) {
            this.targetAspectRatio = targetAspectRatio
            this.naturalAspectRatio = naturalAspectRatio
            this.aspectRatioMismatch = aspectRatioMismatch

            // Later calls only overwrite the stored values, so an already-posted run delivers the
            // newest ones.
            if (!scheduled) {
                scheduled = true
                // Posts the runnable to the view's message queue
                // to notify the aspect ratio listener.
                view.post(this)
            }
        }

        override fun run() {
            // The flag is cleared before the callback, so a measure triggered from the listener
            // can schedule a new update.
            scheduled = false
            // Notifies the listener with the latest
            // aspect ratio details.
            aspectRatioListener?.onAspectRatioUpdated(
                targetAspectRatio,
                naturalAspectRatio,
                aspectRatioMismatch
            )
        }
    }
}
