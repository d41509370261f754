package com.naver.ads.video.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.util.AttributeSet
import android.view.TextureView
import androidx.annotation.FloatRange
import androidx.annotation.IntDef
import com.naver.ads.video.player.ResizableTextureView.ResizeType.Companion.RESIZE_TYPE_FILL
import com.naver.ads.video.player.ResizableTextureView.ResizeType.Companion.RESIZE_TYPE_FIT
import com.naver.ads.video.player.ResizableTextureView.ResizeType.Companion.RESIZE_TYPE_FIXED_HEIGHT
import com.naver.ads.video.player.ResizableTextureView.ResizeType.Companion.RESIZE_TYPE_FIXED_WIDTH
import com.naver.ads.video.player.ResizableTextureView.ResizeType.Companion.RESIZE_TYPE_ZOOM

/**
 * TextureView that can resize.
 *
 * Possible resize types are `fit`, `fill`, `fixedWidth`, `fixedHeight`, `zoom`.
 */
class ResizableTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TextureView(context, attrs, defStyleAttr) {

    /**
     * The value indicates which type of resizing would be used.
     */
    @IntDef(RESIZE_TYPE_FIT, RESIZE_TYPE_FILL, RESIZE_TYPE_FIXED_WIDTH, RESIZE_TYPE_FIXED_HEIGHT, RESIZE_TYPE_ZOOM)
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.VALUE_PARAMETER)
    annotation class ResizeType {
        companion object {
            /**
             * The video leaves black space in the view so that the entire viewport is fit.
             * The original aspect ratio of the video should be preserved.
             *
             * For example, a 16:9 video in a 4:3 viewport will result in black
             * spaces on both left/right or both top/bottom sides.
             */
            const val RESIZE_TYPE_FIT = 0

            /**
             * The video width fits the viewport and the height is resized to preserve
             * the original aspect ratio of the video. Therefore, the vertical portion
             * of the video will be cropped.
             */
            const val RESIZE_TYPE_FIXED_WIDTH = 1

            /**
             * The video height fits the viewport and the width is resized to preserve
             * the original aspect ratio of the video. Therefore, the horizontal portion
             * of the video will be cropped.
             */
            const val RESIZE_TYPE_FIXED_HEIGHT = 2

            /**
             * The entire viewport fills with the video. The aspect ratio of the video is not preserved.
             */
            const val RESIZE_TYPE_FILL = 3

            /**
             * The video will be scaled to the aspect ratio of the viewport.
             * If one side of the video is longer than the viewport, that portion will be cropped.
             *
             * This is the same with [RESIZE_TYPE_FIT] if the aspect ratios of the video and the viewport are the same.
             * Otherwise, some portion of the viewport will be cropped.
             * The main difference with [RESIZE_TYPE_FILL] is that the aspect ratio of the video will be preserved.
             */
            const val RESIZE_TYPE_ZOOM = 4
        }
    }

    /**
     * The [TransformOption] to apply to this [TextureView].
     */
    var transformOption: TransformOption? = null
        set(value) {
            // Setting this reapplies the matrix at once with the current measured size. Null
            // resets the content transform to identity.
            field = value
            applyTransform()
        }

    private var aspectRatio = DEFAULT_ASPECT_RATIO

    private var resizeType: Int = RESIZE_TYPE_FIT

    private var saveLastFrameOnSuspend = false

    private var lastFrame: Bitmap? = null

    fun setAspectRatio(@FloatRange(from = 0.0) aspectRatio: Float) {
        // Negative ratios are ignored. An unchanged ratio skips the relayout.
        if (aspectRatio >= 0 && this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio
            requestLayout()
        }
    }

    fun setResizeType(@ResizeType resizeType: Int) {
        if (this.resizeType != resizeType) {
            this.resizeType = resizeType
            requestLayout()
        }
    }

    /**
     * Sets whether the last frame should be stored in memory when the view is detached or loses window focus.
     */
    fun setSaveLastFrameOnSuspend(saveLastFrameOnDetach: Boolean) {
        // The flag covers both detaching and losing window focus, despite the parameter name.
        saveLastFrameOnSuspend = saveLastFrameOnDetach
    }

    /**
     * Sets [transformOption] built from the given anchor, target size and translation.
     */
    fun setTransformOptions(
        @AnchorType anchorType: Int = AnchorType.CENTER,
        targetWidth: Float = 0f,
        targetHeight: Float = 0f,
        translateX: Float = 0f,
        translateY: Float = 0f,
    ) {
        // Each call replaces the whole option, so any argument left out falls back to its default
        // rather than keeping an earlier value.
        transformOption = TransformOption(
            PointF(targetWidth, targetHeight),
            PointF(translateX, translateY),
            anchorType
        )
    }

    /**
     * Return the current frame, or the saved last frame when not attached to a window or not focused.
     */
    fun getCurrentFrame(): Bitmap? {
        // Off-window or unfocused, this returns the saved frame, which is null unless saving was
        // enabled and a frame was captured.
        return if (!isAttachedToWindow || !hasWindowFocus()) {
            lastFrame
        } else {
            bitmap
        }
    }

    /**
     * Call to clear saved bitmap.
     */
    fun clearSavedLastFrame() {
        this.lastFrame = null
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The matrix depends on the measured size, so it is recomputed after every layout.
        applyTransform()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        val viewRatio = width / height.toFloat()
        // A positive value means the video is wider than the view. For example, with a 16:9 ratio
        // (1.778) in a 1000x1000 view, viewRatio is 1 and the deformation is 0.778.
        val aspectDeformation = aspectRatio / viewRatio - 1

        // RESIZE_TYPE_FILL and any other value keep the sizes from the specs unchanged.
        when (resizeType) {
            RESIZE_TYPE_FIXED_WIDTH -> {
                height = (width / aspectRatio).toInt()
            }

            RESIZE_TYPE_FIXED_HEIGHT -> {
                width = (height * aspectRatio).toInt()
            }

            RESIZE_TYPE_FIT -> {
                // With an unbounded height, the height always follows the width.
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    height = (width / aspectRatio).toInt()
                } else {
                    // A wider video shrinks the height so it fits: a 16:9 video in 1000x1000
                    // becomes 1000x562.
                    if (aspectDeformation > 0) {
                        height = (width / aspectRatio).toInt()
                    } else {
                        width = (height * aspectRatio).toInt()
                    }
                }
            }

            RESIZE_TYPE_ZOOM -> {
                // A wider video grows the width so it covers the view: a 16:9 video in 1000x1000
                // becomes 1777x1000, and the parent crops the overflow.
                if (aspectDeformation > 0) {
                    width = (height * aspectRatio).toInt()
                } else {
                    height = (width / aspectRatio).toInt()
                }
            }
        }

        val widthSpecFixed = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val heightSpecFixed = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)

        setMeasuredDimension(widthSpecFixed, heightSpecFixed)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Saved frames only bridge one detach; reattaching drops them.
        lastFrame = null
    }

    override fun onDetachedFromWindow() {
        if (saveLastFrameOnSuspend) {
            // The frame is read before super runs, while the surface still exists.
            lastFrame = bitmap
        }
        super.onDetachedFromWindow()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if (hasWindowFocus) {
            lastFrame = null
        } else if (isAvailable && saveLastFrameOnSuspend) {
            lastFrame = bitmap
        }
        super.onWindowFocusChanged(hasWindowFocus)
    }

    private fun applyTransform() {
        // Before the first measure, both sizes are 0.
        val matrix = transformOption?.computeMatrix(measuredWidth, measuredHeight)
        setTransform(matrix)
    }

    companion object {
        /**
         * This is 16 / 9.
         */
        const val DEFAULT_ASPECT_RATIO = 1.7777778f // 16:9
    }

    /**
     * Value that indicates the direction of the anchor to apply TransformOption.
     */
    @Target(AnnotationTarget.VALUE_PARAMETER)
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(AnchorType.LEFT, AnchorType.RIGHT, AnchorType.TOP, AnchorType.BOTTOM, AnchorType.CENTER_HORIZONTAL, AnchorType.CENTER_VERTICAL, AnchorType.CENTER)
    annotation class AnchorType {
        companion object {
            const val LEFT = 0x1
            const val RIGHT = 0x2
            const val TOP = 0x4
            const val BOTTOM = 0x8
            const val CENTER_HORIZONTAL = 0x10
            const val CENTER_VERTICAL = 0x20
            /**
             * Combines both centre bits, so 0x10 or 0x20 gives 0x30.
             */
            const val CENTER = CENTER_HORIZONTAL or CENTER_VERTICAL
        }
    }
}
