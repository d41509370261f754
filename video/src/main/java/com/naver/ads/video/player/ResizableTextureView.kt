/*
 * A TextureView that reshapes its measured size toward a target aspect ratio under one of five
 * resize modes, reapplies an optional transform matrix after every layout, and can copy its
 * current frame into a Bitmap with PixelCopy. Copies are delivered on one background HandlerThread
 * shared by all instances, while the calling thread blocks for at most a short timeout. Copied
 * frames live in lastFrame, and lastFrameSaved marks a frame stored by saveLastFrameIfNeeded,
 * which the attach, detach and focus callbacks then leave alone until clearSavedLastFrame resets
 * both. getCurrentFrame returns that saved frame first, otherwise the held frame when detached or
 * unfocused, otherwise a live copy.
 */
package com.naver.ads.video.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.view.PixelCopy
import android.view.Surface
import android.view.TextureView
import androidx.annotation.IntDef
import com.naver.ads.NasLogger
import com.naver.ads.internal.video.CopyResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmOverloads
import kotlin.math.abs

/**
 * A [TextureView] that can adjust its size to match a given aspect ratio.
 *
 * Set aspect ratio of the video contents with a call to [setAspectRatio]. Aspect ratio resize
 * types can be configured by a call to [setResizeType]
 *
 * @constructor Construct a new instance with the given [context], [attrs] and [defStyleAttr]
 */
class ResizableTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "ResizableTextureView"

        /**
         * Created lazily, so the background thread starts only on the first frame copy, and then
         * serves every instance of this view.
         */
        private val pixelCopyHandler: Lazy<Handler> = lazy {
            val thread = HandlerThread("NasPixelCopy").apply { start() }
            Handler(thread.looper)
        }
        /**
         * Upper bound on how long copyFrame blocks its caller while waiting for the PixelCopy
         * callback.
         */
        private const val COPY_TIMEOUT_MS = 100L
        /**
         * A 16:9 ratio, used until aspectRatio is set.
         */
        private const val DEFAULT_ASPECT_RATIO = 1.7777778f
        /**
         * Relative deviation between the target ratio and the offered size below which onMeasure
         * keeps the offered size unchanged.
         */
        private const val ASPECT_TOLERANCE = 0.01f

        private fun getPixelCopyHandler(): Handler {
            return pixelCopyHandler.value
        }
    }

    @IntDef(
        ResizeType.RESIZE_TYPE_FIT,
        ResizeType.RESIZE_TYPE_FIXED_WIDTH,
        ResizeType.RESIZE_TYPE_FIXED_HEIGHT,
        ResizeType.RESIZE_TYPE_FILL,
        ResizeType.RESIZE_TYPE_ZOOM
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class ResizeType {
        companion object {
            /** Either the width or height is decreased to obtain the desired aspect ratio. */
            const val RESIZE_TYPE_FIT = 0

            /** The width is fixed and the height is increased or decreased to obtain the desired aspect ratio. */
            const val RESIZE_TYPE_FIXED_WIDTH = 1

            /** The height is fixed and the width is increased or decreased to obtain the desired aspect ratio. */
            const val RESIZE_TYPE_FIXED_HEIGHT = 2

            /** The specified aspect ratio is ignored. */
            const val RESIZE_TYPE_FILL = 3

            /** Either the width or height is increased to obtain the desired aspect ratio. */
            const val RESIZE_TYPE_ZOOM = 4
        }
    }

    @IntDef(
        AnchorType.LEFT,
        AnchorType.RIGHT,
        AnchorType.TOP,
        AnchorType.BOTTOM,
        AnchorType.CENTER_HORIZONTAL,
        AnchorType.CENTER_VERTICAL,
        AnchorType.CENTER
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class AnchorType {
        companion object {
            /**
             * Each anchor is a separate bit so anchors can be combined with or; CENTER sets both
             * center bits.
             */
            const val LEFT = 0b000001
            const val RIGHT = 0b000010
            const val TOP = 0b000100
            const val BOTTOM = 0b001000
            const val CENTER_HORIZONTAL = 0b010000
            const val CENTER_VERTICAL = 0b100000
            const val CENTER = CENTER_HORIZONTAL or CENTER_VERTICAL
        }
    }

    private var _aspectRatio: Float = DEFAULT_ASPECT_RATIO
    /**
     * Enables frame capture on detach, on focus loss and in saveLastFrameIfNeeded.
     */
    var saveLastFrameOnSuspend: Boolean = false
    internal var lastFrame: Bitmap? = null
    /**
     * True only after saveLastFrameIfNeeded stored a frame; while set, the window callbacks
     * neither clear nor replace lastFrame.
     */
    internal var lastFrameSaved: Boolean = false

    /**
     * Set aspect ratio of the view.
     *
     * The default value is [DEFAULT_ASPECT_RATIO].
     */
    var aspectRatio: Float
        get() = _aspectRatio
        set(aspectRatio) {
            // Negative ratios and unchanged values return early, so no extra layout pass is
            // requested.
            if (aspectRatio < 0 || _aspectRatio == aspectRatio) {
                return
            }
            _aspectRatio = aspectRatio
            requestLayout()
        }

    private var _resizeType: Int = ResizeType.RESIZE_TYPE_FIT
    var resizeType: Int
        @ResizeType get() = _resizeType
        set(@ResizeType resizeType) {
            // A relayout is requested only on an actual change, since onMeasure reads _resizeType.
            if (_resizeType != resizeType) {
                _resizeType = resizeType
                requestLayout()
            }
        }

    /**
     * Specifies matrix value to apply to TextureView.
     * This applies matrix with [TextureView.setTransform]
     */
    var transformOption: TransformOption? = null
        set(value) {
            field = value
            // Applied at once with the current measured size; onLayout applies it again once the
            // size is final.
            applyTransformMatrix()
        }

    /**
     * Resetting the flag lets the window callbacks manage lastFrame again.
     */
    fun clearSavedLastFrame() {
        lastFrame = null
        lastFrameSaved = false
    }

    internal fun saveLastFrameIfNeeded() {
        if (saveLastFrameOnSuspend) {
            // A failed capture yields null, so the previous frame and flag stay as they were.
            captureFrame()?.let {
                lastFrame = it
                lastFrameSaved = true
            }
        }
    }

    /**
     * Set the values of the matrix to be applied to the TextureView.
     *
     * @param anchorType Reference point for moving the transformed view.
     */
    fun setTransformOptions(
        @AnchorType anchorType: Int = AnchorType.CENTER,
        targetWidth: Float = 0f,
        targetHeight: Float = 0f,
        translateX: Float = 0f,
        translateY: Float = 0f,
    ) {
        transformOption = TransformOption(
            PointF(targetWidth, targetHeight),
            PointF(translateX, translateY),
            anchorType,
        )
    }

    fun getCurrentFrame(): Bitmap? {
        // An explicitly saved frame wins; otherwise a live copy is attempted only while attached
        // and focused, since copying blocks the caller for up to the timeout.
        return lastFrame?.takeIf { lastFrameSaved } ?: run {
            if (!isAttachedToWindow || !hasWindowFocus()) {
                lastFrame
            } else {
                copyFrame().resolveFrame(lastFrame) { bitmap }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The matrix depends on measuredWidth and measuredHeight, so it is recomputed after every
        // layout.
        applyTransformMatrix()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)

        // Example: 1080x1920 offered with ratio 1.7778 gives view ratio 0.5625 and deformation
        // 1.7778/0.5625 - 1 = 2.16, well above tolerance.
        val viewAspectRatio = width / height.toFloat()
        // Positive when the target content is wider than the offered box, negative when narrower.
        val aspectDeformation: Float = _aspectRatio / viewAspectRatio - 1

        if (abs(aspectDeformation) > ASPECT_TOLERANCE) {
            when (_resizeType) {
                ResizeType.RESIZE_TYPE_FIXED_WIDTH -> height = (width / _aspectRatio).toInt()
                ResizeType.RESIZE_TYPE_FIXED_HEIGHT -> width = (height * _aspectRatio).toInt()
                ResizeType.RESIZE_TYPE_FIT -> {
                    // With a constrained height and content no wider than the box, width shrinks
                    // to height*ratio; otherwise height is derived from width, so in the 1080x1920
                    // example height becomes 607.
                    if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && aspectDeformation <= 0) {
                        width = (height * _aspectRatio).toInt()
                    } else {
                        height = (width / _aspectRatio).toInt()
                    }
                }

                ResizeType.RESIZE_TYPE_ZOOM -> {
                    // Zoom enlarges instead: in the 1080x1920 example width becomes 1920*1.7778 =
                    // 3413 while height stays 1920.
                    if (aspectDeformation > 0) {
                        width = (height * _aspectRatio).toInt()
                    } else {
                        height = (width / _aspectRatio).toInt()
                    }
                }

                // Aspect ratio ignored.
            }
        }
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A frame kept from before detachment is dropped unless it was explicitly saved.
        if (!lastFrameSaved) {
            lastFrame = null
        }
    }

    override fun onDetachedFromWindow() {
        // Captured before super runs, while the surface can still be read; a failed capture keeps
        // the existing frame.
        if (saveLastFrameOnSuspend && !lastFrameSaved) {
            lastFrame = captureFrame() ?: lastFrame
        }
        super.onDetachedFromWindow()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if (!lastFrameSaved) {
            // Regaining focus clears the temporary frame so getCurrentFrame copies live again;
            // losing focus captures one only if the surface is available.
            if (hasWindowFocus) {
                lastFrame = null
            } else if (isAvailable && saveLastFrameOnSuspend) {
                lastFrame = captureFrame() ?: lastFrame
            }
        }
        super.onWindowFocusChanged(hasWindowFocus)
    }

    /**
     * Passing null means a failed copy returns null, letting callers keep their previous frame
     * through the elvis fallback.
     */
    private fun captureFrame(): Bitmap? = copyFrame().resolveFrame(null) { bitmap }

    internal fun copyFrame(): CopyResult {
        // PixelCopy from a Surface needs API 24; a missing surface texture or zero size also
        // cannot be copied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return CopyResult.Unavailable
        val surfaceTexture = surfaceTexture ?: return CopyResult.Unavailable
        if (width <= 0 || height <= 0) return CopyResult.Unavailable

        // PixelCopy reads from a Surface, so one is wrapped around the SurfaceTexture for this
        // copy only and released in finally.
        val surface = try {
            Surface(surfaceTexture)
        } catch (e: Exception) {
            NasLogger.w(TAG, "Surface creation failed. error: ${e.message}")
            return CopyResult.Unavailable
        }
        return try {
            if (!surface.isValid) return CopyResult.Unavailable

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Stays -1 if the callback never runs; on timeout it is replaced by null below.
            var result = -1
            val latch = CountDownLatch(1)
            // The callback is posted to the background handler rather than the caller's thread, so
            // waiting here cannot block its own delivery when called on the main thread.
            PixelCopy.request(
                surface, bitmap,
                { copyResult ->
                    result = copyResult
                    latch.countDown()
                },
                getPixelCopyHandler()
            )
            // Returns false if the callback has not counted down within the timeout.
            val completed = latch.await(COPY_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            val copyResult = CopyResult.fromCopyResult(bitmap, result.takeIf { completed })
            if (copyResult !is CopyResult.Success) {
                NasLogger.w(TAG, "PixelCopy failed. result: $result, timedOut: ${!completed}")
            }
            copyResult
        } catch (e: Exception) {
            NasLogger.w(TAG, "PixelCopy request failed. error: ${e.message}")
            CopyResult.Unavailable
        } finally {
            // Runs on every exit path, including the invalid-surface return and a thrown
            // exception.
            surface.release()
        }
    }

    private fun applyTransformMatrix() {
        // A null option passes null to setTransform, which resets the view to the identity
        // transform.
        setTransform(transformOption?.computeMatrix(measuredWidth, measuredHeight))
    }
}
