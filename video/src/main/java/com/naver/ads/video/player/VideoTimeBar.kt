/*
 * Draws a horizontal video progress bar: a full-width unplayed track, a buffered segment over it,
 * and a played segment on top. Times reach the view through update(), and updateProgressRects
 * turns them into pixel rectangles inside barRect. onLayout places barRect and onDraw paints from
 * those rectangles, so a layout or an update must happen before anything meaningful is drawn.
 * Colors, bar height and corner radius come from styled attributes with resource or dp defaults,
 * and each setter invalidates so the next draw picks up the change.
 */
package com.naver.ads.video.player

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import com.naver.ads.util.DeviceUtils
import com.naver.ads.video.R
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoProgressUpdate

class VideoTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Updatable {

    /**
     * barRect is the whole track, set in onLayout; playedRect and bufferedRect start as copies of
     * it, and only their right edge is moved to mark progress.
     */
    private val barRect = RectF()
    private val playedRect = RectF()
    private val bufferedRect = RectF()

    @VisibleForTesting
    internal val playedPaint: Paint = Paint()
    @VisibleForTesting
    internal val bufferedPaint: Paint = Paint()
    @VisibleForTesting
    internal val unplayedPaint: Paint = Paint()

    /**
     * cornerRadius can change through setCornerRadius, while barHeight is fixed once init has read
     * it.
     */
    private var cornerRadius: Int
    private val barHeight: Int

    /**
     * These stay 0 until the first update; a duration of 0 or less makes the bar draw only the
     * empty track.
     */
    private var durationMillis: Long = 0
    private var currentTimeMillis: Long = 0
    private var bufferedTimeMillis: Long = 0

    init {
        val array =
            context.obtainStyledAttributes(attrs, R.styleable.VideoTimeBar)

        playedPaint.color = array.getColor(
            R.styleable.VideoTimeBar_naver__ads__played_color,
            ContextCompat.getColor(context, R.color.naver__ads__time_bar_played)
        )
        bufferedPaint.color = array.getInt(
            R.styleable.VideoTimeBar_naver__ads__buffered_color,
            ContextCompat.getColor(context, R.color.naver__ads__time_bar_buffered)
        )
        unplayedPaint.color = array.getInt(
            R.styleable.VideoTimeBar_naver__ads__unplayed_color,
            ContextCompat.getColor(context, R.color.naver__ads__time_bar_unplayed)
        )

        // The 4dp default is converted to pixels for the device density.
        barHeight = array.getDimensionPixelSize(
            R.styleable.VideoTimeBar_naver__ads__bar_height,
            DeviceUtils.dpToPixels(context, DEFAULT_BAR_HEIGHT_DP)
        )

        cornerRadius = array.getDimensionPixelSize(
            R.styleable.VideoTimeBar_naver__ads__corner_radius,
            DeviceUtils.dpToPixels(context, DEFAULT_CORNER_RADIUS_DP)
        )

        durationMillis = 0
        currentTimeMillis = 0
        bufferedTimeMillis = 0

        // Recycled only after every attribute has been read, since the array cannot be used
        // afterwards.
        array.recycle()
    }

    fun setPlayedColor(@ColorInt playedColor: Int) {
        playedPaint.color = playedColor
        invalidate()
    }

    fun setBufferedColor(@ColorInt bufferedColor: Int) {
        bufferedPaint.color = bufferedColor
        invalidate()
    }

    fun setUnplayedColor(@ColorInt unplayedColor: Int) {
        unplayedPaint.color = unplayedColor
        invalidate()
    }

    fun setCornerRadius(cornerRadius: Int) {
        this.cornerRadius = cornerRadius
        invalidate()
    }

    /**
     * Width always takes the spec size. Height is barHeight when unconstrained, the exact size
     * when fixed, and the smaller of the two otherwise: an 8px bar under a 6px limit measures 6px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height: Int
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        when (heightMode) {
            MeasureSpec.UNSPECIFIED -> height = barHeight
            MeasureSpec.EXACTLY -> height = heightSize
            else -> height = barHeight.coerceAtMost(heightSize)
        }

        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Centers the bar vertically: a 20px-tall view with a 4px bar gives y = 8, so the bar
        // spans 8 to 12.
        val y = (bottom - top - barHeight) / 2.0f
        val startX = paddingLeft.toFloat()
        val endX = (right - left - paddingRight).toFloat()
        barRect.set(startX, y, endX, y + barHeight)
        // Progress rectangles are derived from barRect, so they must be rebuilt whenever it moves.
        updateProgressRects()
    }

    override fun onDraw(canvas: Canvas) {
        // save and restore keep canvas state changes made while drawing from leaking into later
        // drawing.
        canvas.save()
        drawProgress(canvas)
        canvas.restore()
    }

    override fun update(
        state: VideoAdState,
        progressUpdate: VideoProgressUpdate,
        muted: Boolean
    ) {
        // NOT_READY clears all times, so the bar falls back to the empty track.
        if (progressUpdate == VideoProgressUpdate.NOT_READY) {
            durationMillis = 0
            currentTimeMillis = 0
            bufferedTimeMillis = 0
        } else {
            durationMillis = progressUpdate.durationTimeMillis
            currentTimeMillis = progressUpdate.currentTimeMillis
            bufferedTimeMillis = progressUpdate.bufferedTimeMillis
        }
        updateProgressRects()
    }

    fun drawProgress(canvas: Canvas) {
        // A negative radius is treated as no rounding.
        val radius = if (cornerRadius > 0) cornerRadius.toFloat() else 0f

        val barHeight = barRect.height()
        val top = barRect.centerY() - barHeight / 2
        val bottom = top + barHeight

        // Without a duration, progress cannot be scaled, so only the square track is drawn.
        if (durationMillis <= 0) {
            canvas.drawRect(barRect, unplayedPaint)
            return
        }

        val left = barRect.left

        val endOfProgressBar = barRect.right
        // Skipped when padding leaves no width for the track.
        if (left < endOfProgressBar) {
            canvas.drawRect(left, top, endOfProgressBar, bottom, unplayedPaint)
        }

        val endOfBufferedBar = bufferedRect.right
        if (left < endOfBufferedBar) {
            // When buffering reaches the end, the right corners stay square so the segment lines
            // up with the square-cornered track beneath it.
            val buffRadius = if (endOfProgressBar == endOfBufferedBar) 0f else radius
            val path = Path()
            path.addRoundRect(
                RectF(left, top, endOfBufferedBar, bottom),
                cornerRadii(buffRadius),
                Path.Direction.CW
            )
            canvas.drawPath(path, bufferedPaint)
        }

        // Drawn last so that the played segment covers the buffered one.
        val endOfPlaybackBar = playedRect.right
        if (left < endOfPlaybackBar) {
            val playRadius = if (endOfProgressBar == endOfPlaybackBar) 0f else radius
            val playedPath = Path()
            playedPath.addRoundRect(
                RectF(left, top, endOfPlaybackBar, bottom),
                cornerRadii(playRadius),
                Path.Direction.CW
            )
            canvas.drawPath(playedPath, playedPaint)
        }
    }

    /**
     * Scales each time by width over duration. For a 200px bar, 30000ms buffered of 60000ms gives
     * 100px. The right edge is clamped to the track end, so times past the duration fill the bar
     * without overflowing it.
     */
    fun updateProgressRects() {
        bufferedRect.set(barRect)
        playedRect.set(barRect)
        if (durationMillis > 0) {
            // The buffered width is truncated to whole pixels, while the played width below stays
            // fractional.
            val bufferedWidth = (barRect.width() * bufferedTimeMillis / durationMillis).toInt()
            bufferedRect.right =
                (barRect.left + bufferedWidth).coerceAtMost(barRect.right)

            val playedWidth = barRect.width() * currentTimeMillis / durationMillis
            playedRect.right = (barRect.left + playedWidth).coerceAtMost(barRect.right)
        } else {
            bufferedRect.right = barRect.left
            playedRect.right = barRect.left
        }
        // Invalidates so that a call from update() redraws without waiting for layout.
        invalidate()
    }

    // Radii that round only the right-hand corners.
    private fun cornerRadii(rightCorner: Float): FloatArray {
        // Path corner radii come as x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        return floatArrayOf(0f, 0f, rightCorner, rightCorner, rightCorner, rightCorner, 0f, 0f)
    }

    companion object {
        /**
         * Values are in dp and are converted to pixels in init.
         */
        const val DEFAULT_BAR_HEIGHT_DP = 4.0F
        const val DEFAULT_CORNER_RADIUS_DP = 2.0F
    }
}
