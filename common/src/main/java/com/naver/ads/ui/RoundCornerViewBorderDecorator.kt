/*
 * Strokes a stored path over the view's content in dispatchDraw, using an anti-aliased paint with
 * round joins and caps. The path is copied in through updateBorderPath. Color and width can be
 * changed after construction through the setters.
 */
package com.naver.ads.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import androidx.annotation.ColorInt

internal class RoundCornerViewBorderDecorator @JvmOverloads constructor(
    view: View,
    private val borderWidth: Float,
    @param:ColorInt private val borderColor: Int = Color.TRANSPARENT
) : ViewDecorator(view) {
    private val borderPath = Path()

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The constructor values only set the starting paint; the setters below change the same
        // paint later.
        strokeWidth = borderWidth
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        color = borderColor
    }

    fun setBorderColor(@ColorInt color: Int) {
        borderPaint.color = color
    }

    fun setBorderWidth(width: Float) {
        borderPaint.strokeWidth = width
    }

    fun updateBorderPath(path: Path) {
        // set copies the given path's contents, so later edits to the caller's Path do not affect
        // the border.
        borderPath.set(path)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Nothing is drawn until a non-empty path has been supplied.
        if (!borderPath.isEmpty) {
            canvas.drawPath(borderPath, borderPaint)
        }
    }

}
