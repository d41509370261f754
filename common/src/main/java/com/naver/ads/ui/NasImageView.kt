/*
 * An ImageView whose measure and draw passes are handled by one NasViewDecorator. That decorator
 * is given lambdas back to the ImageView superclass versions of onMeasure, draw and dispatchDraw.
 * The constructor copies resize mode, aspect ratio, corner radii and border settings from the
 * NasImageView styled attributes into the decorator; every NasDecorator setter then simply
 * forwards to it.
 */
package com.naver.ads.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView
import com.naver.ads.common.R
import com.naver.ads.ui.AspectRatioDecorator.AspectRatioListener
import com.naver.ads.ui.AspectRatioDecorator.ResizeMode
import kotlin.jvm.JvmOverloads

/**
 * `ImageView` that may:
 *
 * - Use different corner radius for each corner.
 * - Use border color and border width.
 * - Adjust aspect ratio with resize mode.
 *
 * @suppress
 */
open class NasImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr), NasDecorator {

    /**
     * Built lazily on first use, at the latest in init below. Each lambda calls the superclass
     * method that this class overrides, so the decorator can run the stock ImageView behaviour
     * around its own work.
     */
    private val nasViewDecorator: NasViewDecorator by lazy {
        NasViewDecorator(
            view = this,
            superOnMeasureDispatcher = { widthMeasureSpec: Int, heightMeasureSpec: Int ->
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            },
            superDrawDispatcher = { canvas: Canvas ->
                super.draw(canvas)
            },
            superDispatchDrawDispatcher = { canvas: Canvas ->
                super.dispatchDraw(canvas)
            }
        )
    }

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.NasImageView)

        // The decorator is the apply receiver, so these setters resolve to NasViewDecorator, not
        // to this class's overridable four-argument setCornerRadius.
        nasViewDecorator.apply {
            // An absent attribute, or an unrecognised key for which parse returns null, yields
            // FIT.
            setResizeMode(
                ResizeMode.parse(
                    key = ta.getInt(
                        R.styleable.NasImageView_naver__ads__resize_mode,
                        ResizeMode.FIT.key
                    )
                ) ?: ResizeMode.FIT
            )
            // Defaults to -1; a non-positive ratio means no aspect ratio adjustment under the
            // AspectRatioDecorator contract.
            setAspectRatio(
                aspectRatio = ta.getFloat(R.styleable.NasImageView_naver__ads__aspect_ratio, -1f)
            )
            // Each corner falls back to this shared value; for example, corner_radius 12dp with
            // bottom_right 4dp gives 4dp at the bottom right and 12dp elsewhere.
            val cornerRadius = ta.getDimension(R.styleable.NasImageView_naver__ads__corner_radius, 0f)
            setCornerRadius(
                topLeft = ta.getDimension(R.styleable.NasImageView_naver__ads__corner_radius_top_left, cornerRadius),
                topRight = ta.getDimension(R.styleable.NasImageView_naver__ads__corner_radius_top_right, cornerRadius),
                bottomRight = ta.getDimension(R.styleable.NasImageView_naver__ads__corner_radius_bottom_right, cornerRadius),
                bottomLeft = ta.getDimension(R.styleable.NasImageView_naver__ads__corner_radius_bottom_left, cornerRadius)
            )
            // The default of 0 is the transparent color int.
            setBorderColor(
                borderColor = ta.getColor(R.styleable.NasImageView_naver__ads__border_color, 0)
            )
            setBorderWidth(
                borderWidth = ta.getDimension(R.styleable.NasImageView_naver__ads__border_width, 0f)
            )
        }

        // Recycled only after all attributes are read; reading it afterwards is not allowed.
        ta.recycle()
    }

    final override fun setCornerRadius(cornerRadius: Float) {
        nasViewDecorator.setCornerRadius(cornerRadius)
    }

    /**
     * Not final, so subclasses may replace it.
     */
    override fun setCornerRadius(
        topLeft: Float,
        topRight: Float,
        bottomRight: Float,
        bottomLeft: Float
    ) {
        nasViewDecorator.setCornerRadius(topLeft, topRight, bottomRight, bottomLeft)
    }

    final override fun setBorderColor(borderColor: Int) {
        nasViewDecorator.setBorderColor(borderColor)
    }

    final override fun setBorderWidth(borderWidth: Float) {
        nasViewDecorator.setBorderWidth(borderWidth)
    }

    final override fun setAspectRatio(aspectRatio: Float) {
        nasViewDecorator.setAspectRatio(aspectRatio)
    }

    final override fun setAspectRatioListener(aspectRatioListener: AspectRatioListener?) {
        nasViewDecorator.setAspectRatioListener(aspectRatioListener)
    }

    final override fun setResizeMode(resizeMode: ResizeMode) {
        nasViewDecorator.setResizeMode(resizeMode)
    }

    /**
     * The super call is passed to the decorator as superDrawDispatcher instead of being made here.
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        nasViewDecorator.draw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        nasViewDecorator.dispatchDraw(canvas)
    }

    /**
     * super.onMeasure runs only through the decorator's superOnMeasureDispatcher.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        nasViewDecorator.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The superclass is updated first, then the decorator gets the same sizes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        nasViewDecorator.onSizeChanged(w, h, oldw, oldh)
    }
}
