package com.naver.ads.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes
import androidx.annotation.FloatRange
import com.naver.ads.util.Validate

/**
 * {@link android.text.style.ImageSpan}를 layout의 중앙으로 align하는 클래스.
 * 이미지를 layout의 가운데 정렬하고 이미지가 line 높이보다 크면 line 높이에 맞게 줄인다.
 */
class CenteredImageSpan @JvmOverloads constructor(
    val context: Context,
    @DrawableRes val drawableRes: Int,
    val drawableBound: Rect? = null,
    val drawableOffset: PointF = PointF(0.0f, 0.0f),
    @FloatRange(from = 0.0) val marginLeft: Float = 0.0f,
    @FloatRange(from = 0.0) val marginRight: Float = 0.0f
) :
    ImageSpan(context, drawableRes) {

    /**
     * This single drawable is shared by getDrawable(), getSize() and draw(), so bounds changed
     * anywhere affect all three.
     */
    private val drawable = Validate.checkNotNull(
                context.getDrawable(drawableRes),
                "Unable to find resource: $drawableRes"
        )

    /**
     * Runs after the drawable initializer above, since Kotlin initializes in declaration order;
     * moving it earlier would touch an unset field.
     */
    init {
        // Set the image bound.
        if (drawableBound != null) {
            drawable.bounds = drawableBound
        } else
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    }

    override fun getDrawable() = drawable

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?): Int {
        // Margins from both sides of the drawable
        val marginsWidth = (marginLeft + marginRight).toInt()
        // Width is bounds.right plus truncated margins, e.g. right 24 with margins 0 and 4 gives
        // 28; margins 0.5 and 0.7 add only 1.
        return try {

            val rect = drawable.bounds
            // Copy the paint's own metrics so the image does not enlarge the line height.
            if (fm != null) {
                val fmPaint = paint.fontMetricsInt
                fm.ascent = fmPaint.ascent
                fm.descent = fmPaint.descent
                fm.top = fmPaint.top
                fm.bottom = fmPaint.bottom
            }
            // Return extra paddings along with total ImageSpan width
            rect.right + marginsWidth
        } catch (tr: Throwable) {
            // On any failure only the margins are reserved, so layout still proceeds.
            marginsWidth
        }
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // save/restore bracket the translate so later drawing on this canvas is not shifted.
        canvas.save()
        // Keep aspect ratio when resize to line height
        val aspectRatio: Float = drawable.intrinsicWidth / drawable.intrinsicHeight.toFloat()

        // Resize the drawable to the line height.
        val lineHeightPx = -paint.fontMetricsInt.ascent
        // ascent is negative, so the line height is positive. E.g. ascent -30 with a 24x48 image
        // gives aspect 0.5 and width 15 < 24, so bounds become 15x30; a 48x24 image gives width 60
        // and keeps its bounds. Reduced bounds stay on the drawable, so later getSize() calls use
        // them.
        val widthPx = (lineHeightPx * aspectRatio).toInt()

        // Make sure the drawable doesn't zoom,
        // when the intrinsic width is less than the actual width.
        if (widthPx < drawable.intrinsicWidth) drawable.setBounds(
            0, 0,
            widthPx, lineHeightPx
        )

        // Align the image vertical align center
        canvas.translate(
            x + marginLeft + drawableOffset.x,
            ((top + (bottom - top) / 2)
                    - drawable.bounds.height() / 2) + drawableOffset.y
        )

        // Draw drawable image.
        drawable.draw(canvas)

        canvas.restore()
    }
}
