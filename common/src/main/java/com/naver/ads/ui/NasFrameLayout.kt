/*
 * An ImageView whose measuring and drawing go through one NasViewDecorator. The decorator receives
 * lambdas that call the ImageView super versions of onMeasure, draw and dispatchDraw. Construction
 * reads the NasImageView styled attributes and passes resize mode, aspect ratio, corner radii and
 * border to the decorator; after that, every NasDecorator setter forwards to it unchanged.
 */
package com.naver.ads.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout
import com.naver.ads.common.R
import com.naver.ads.ui.AspectRatioDecorator.AspectRatioListener
import com.naver.ads.ui.AspectRatioDecorator.ResizeMode
import kotlin.jvm.JvmOverloads

/**
 * A simple [FrameLayout] that is:
 *
 * - Can set different corner radius for each corner.
 * - Can set border color and border width.
 * - Can adjust aspect ratio with resize mode.
 *
 * @suppress
 */
open class NasFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), NasDecorator {

    /**
     * Created on first access, which is the init block at the latest. The lambdas capture this
     * view so the decorator can still reach the superclass methods that the overrides below
     * bypass.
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

    /**
     * Inside apply the decorator is the receiver, so these calls go straight to NasViewDecorator
     * and skip the overridable four-argument setCornerRadius of this class and of any subclass.
     */
    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.NasFrameLayout)

        nasViewDecorator.apply {
            // A missing attribute, or a stored key that matches no mode (such as 7, which parses
            // to null), falls back to FIT.
            setResizeMode(
                ResizeMode.parse(
                    key = ta.getInt(
                        R.styleable.NasFrameLayout_naver__ads__resize_mode,
                        ResizeMode.FIT.key
                    )
                ) ?: ResizeMode.FIT
            )
            // The -1 default is non-positive, which under the AspectRatioDecorator contract leaves
            // aspect ratio adjustment off.
            setAspectRatio(
                aspectRatio = ta.getFloat(R.styleable.NasFrameLayout_naver__ads__aspect_ratio, -1f)
            )
            // The shared radius is the default for each corner; with corner_radius 8dp and only
            // top_left set to 0, the top-left corner gets 0 and the other three get 8dp.
            val cornerRadius = ta.getDimension(R.styleable.NasFrameLayout_naver__ads__corner_radius, 0f)
            setCornerRadius(
                topLeft = ta.getDimension(R.styleable.NasFrameLayout_naver__ads__corner_radius_top_left, cornerRadius),
                topRight = ta.getDimension(R.styleable.NasFrameLayout_naver__ads__corner_radius_top_right, cornerRadius),
                bottomRight = ta.getDimension(R.styleable.NasFrameLayout_naver__ads__corner_radius_bottom_right, cornerRadius),
                bottomLeft = ta.getDimension(R.styleable.NasFrameLayout_naver__ads__corner_radius_bottom_left, cornerRadius)
            )
            // The default of 0 is the fully transparent color int.
            setBorderColor(
                borderColor = ta.getColor(R.styleable.NasFrameLayout_naver__ads__border_color, 0)
            )
            setBorderWidth(
                borderWidth = ta.getDimension(R.styleable.NasFrameLayout_naver__ads__border_width, 0f)
            )
        }

        // Must come after every read, because the TypedArray can't be read once it is recycled.
        ta.recycle()
    }

    final override fun setCornerRadius(cornerRadius: Float) {
        nasViewDecorator.setCornerRadius(cornerRadius)
    }

    /**
     * Left open, unlike the other setters, so subclasses can override it.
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
     * super.draw is not called here; the decorator receives it as superDrawDispatcher.
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        nasViewDecorator.draw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        nasViewDecorator.dispatchDraw(canvas)
    }

    /**
     * super.onMeasure is reached only through the superOnMeasureDispatcher given to the decorator.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        nasViewDecorator.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The superclass handles the new size before the decorator does.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        nasViewDecorator.onSizeChanged(w, h, oldw, oldh)
    }
}
