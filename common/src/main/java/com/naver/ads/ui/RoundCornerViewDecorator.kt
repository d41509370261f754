/*
 * Gives a view rounded corners and an optional border. It stores four corner radii plus border
 * width and color, and hands drawing to a clip helper and a border helper that exist only while
 * the settings need them. Each setter does nothing unless the value really changes. Otherwise it
 * creates or drops its helper, rebuilds the paths from the measured size when that helper is
 * active, and invalidates the view. draw and dispatchDraw go through the clip helper when there is
 * one, else to the view's own super calls, and the border is painted after the children.
 */
package com.naver.ads.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.view.View

import kotlin.math.ceil

class RoundCornerViewDecorator(
    view: View,
    private val superDrawDispatcher: ViewDecorator.SuperDrawDispatcher,
    private val superDispatchDrawDispatcher: ViewDecorator.SuperDispatchDrawDispatcher
) : ViewDecorator(view),
    RoundCornerDecorator {

    /**
     * The same two Path objects are reset and refilled on every size or style change rather than
     * reallocated.
     */
    private val clipPath: Path = Path()
    private val borderPath: Path = Path()

    private var clipDecorator: RoundCornerViewClipDecorator? = null
    private var borderDecorator: RoundCornerViewBorderDecorator? = null

    private var cornerRadiusTopLeft: Float = 0f
    private var cornerRadiusTopRight: Float = 0f
    private var cornerRadiusBottomRight: Float = 0f
    private var cornerRadiusBottomLeft: Float = 0f
    private var borderColor: Int = Color.TRANSPARENT
    private var borderWidth: Float = 0f

    /**
     * Keeps a clip helper while any radius or the border width is positive, reusing an existing
     * one. setWillNotDraw(false) makes the framework call draw for this view. Returns whether
     * clipping is active.
     */
    private fun initializeClip(): Boolean {
        return if (getCornerRadiusList().any { it > 0 } || borderWidth > 0) {
            view.setWillNotDraw(false)
            clipDecorator =
                clipDecorator ?: RoundCornerViewClipDecorator(
                    view,
                    superDrawDispatcher,
                    superDispatchDrawDispatcher
                )
            true
        } else {
            clipDecorator = null
            false
        }
    }

    /**
     * Keeps a border helper only while borderWidth is positive, pushing the current width and
     * color into an existing one instead of recreating it.
     */
    private fun initializeBorderPaint(): Boolean {
        return if (borderWidth > 0) {
            borderDecorator = borderDecorator?.apply {
                setBorderWidth(borderWidth)
                setBorderColor(borderColor)
            }
                ?: RoundCornerViewBorderDecorator(view, borderWidth, borderColor)
            true
        } else {
            borderDecorator = null
            false
        }
    }

    /**
     * The order top-left, top-right, bottom-right, bottom-left matches the corner order that
     * Path.addRoundRect expects.
     */
    private fun getCornerRadiusList(): List<Float> {
        return listOf(
            cornerRadiusTopLeft,
            cornerRadiusTopRight,
            cornerRadiusBottomRight,
            cornerRadiusBottomLeft
        )
    }

    override fun setCornerRadius(cornerRadius: Float) {
        setCornerRadius(
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius
        )
    }

    override fun setCornerRadius(
        topLeft: Float, topRight: Float,
        bottomRight: Float, bottomLeft: Float
    ) {
        // Comparing all four radii at once skips path rebuilding and invalidation when nothing
        // changed.
        if (getCornerRadiusList() != listOf(topLeft, topRight, bottomRight, bottomLeft)) {
            cornerRadiusTopLeft = topLeft
            cornerRadiusTopRight = topRight
            cornerRadiusBottomRight = bottomRight
            cornerRadiusBottomLeft = bottomLeft
            if (initializeClip()) {
                // Before the first measure these sizes are 0; onSizeChanged later rebuilds the
                // paths with the real size.
                updateClipPath(view.measuredWidth, view.measuredHeight)
            }
            view.invalidate()
        }
    }

    override fun setBorderColor(borderColor: Int) {
        if (this.borderColor != borderColor) {
            this.borderColor = borderColor
            if (initializeBorderPaint()) {
                updateClipPath(view.measuredWidth, view.measuredHeight)
            }
            view.invalidate()
        }
    }

    override fun setBorderWidth(borderWidth: Float) {
        if (this.borderWidth != borderWidth) {
            this.borderWidth = borderWidth
            if (initializeBorderPaint()) {
                updateClipPath(view.measuredWidth, view.measuredHeight)
            }
            view.invalidate()
        }
    }

    override fun draw(canvas: Canvas) {
        // The elvis falls back to the view's own draw only when no clip helper exists.
        clipDecorator?.draw(canvas) ?: superDrawDispatcher.draw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        clipDecorator?.dispatchDraw(canvas) ?: superDispatchDrawDispatcher.dispatchDraw(canvas)
        // The border is drawn after the children so that it sits on top of them.
        borderDecorator?.dispatchDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updateClipPath(w, h)
    }

    fun updateClipPath(w: Int, h: Int) {
        // Rounded up, for example borderWidth 3 gives 2.
        val halfBorderThickness = ceil(borderWidth / 2f)
        run {
            val clipRect = RectF(0f, 0f, w.toFloat(), h.toFloat())
            // addRoundRect takes an x and a y radius per corner, so each radius is doubled into
            // eight values. A positive radius grows by the half border, for example 10 becomes 12,
            // while a zero radius stays a square corner.
            val cornerRadii = getCornerRadiusList().flatMap { radius ->
                List(2) { if (radius > 0) radius + halfBorderThickness else 0f }
            }.toFloatArray()
            clipPath.reset()
            clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW)
            clipDecorator?.updateClipPath(clipPath)
        }
        run {
            // The border stroke is centered on the path, so inset by half its width
            val halfBorderWidth = borderWidth / 2f
            val borderRect = RectF(
                halfBorderWidth,
                halfBorderWidth,
                w - halfBorderWidth,
                h - halfBorderWidth
            )
            // The border path keeps the plain radii but is inset by half the stroke, so with
            // borderWidth 3 a radius of 10 is drawn on a rectangle inset by 1.5.
            val cornerRadii = getCornerRadiusList().flatMap { radius ->
                List(2) { radius }
            }.toFloatArray()
            borderPath.reset()
            borderPath.addRoundRect(borderRect, cornerRadii, Path.Direction.CW)
            borderDecorator?.updateBorderPath(borderPath)
        }
    }
}
