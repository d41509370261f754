package com.naver.ads.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import com.naver.ads.common.R

/**
 * TextView whose measuring and drawing go through NasViewDecorator, which adds aspect ratio,
 * rounded corners and a border, all configurable from XML.
 */
open class NasTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr), NasDecorator {

    /**
     * The lambdas reach TextView's own onMeasure, draw and dispatchDraw. The overrides below
     * replace those with decorator calls, so this is the only path back to the base behaviour.
     */
    private val nasViewDecorator by lazy {
        NasViewDecorator(
            view = this,
            superOnMeasureDispatcher = ViewDecorator.SuperOnMeasureDispatcher { widthMeasureSpec, heightMeasureSpec ->
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            },
            superDrawDispatcher = ViewDecorator.SuperDrawDispatcher { canvas ->
                super.draw(canvas)
            },
            superDispatchDrawDispatcher = ViewDecorator.SuperDispatchDrawDispatcher { canvas ->
                super.dispatchDraw(canvas)
            }
        )
    }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.NasTextView).apply {
            // An unrecognised resize_mode value falls back to FIT rather than failing.
            nasViewDecorator.setResizeMode(
                AspectRatioDecorator.ResizeMode.parse(
                    getInt(
                        R.styleable.NasTextView_naver__ads__resize_mode,
                        AspectRatioDecorator.ResizeMode.FIT.key
                    )
                ) ?: AspectRatioDecorator.ResizeMode.FIT
            )

            nasViewDecorator.setAspectRatio(
                getFloat(
                    R.styleable.NasTextView_naver__ads__aspect_ratio,
                    -1f
                )
            )

            // The shared corner_radius is the default for each corner, and a per-corner attribute
            // overrides it. For example, corner_radius=8dp with top_left=0 gives a square top-left
            // corner and 8dp on the other three.
            val cornerRadius = getDimension(R.styleable.NasTextView_naver__ads__corner_radius, 0f)
            nasViewDecorator.setCornerRadius(
                getDimension(
                    R.styleable.NasTextView_naver__ads__corner_radius_top_left,
                    cornerRadius
                ),
                getDimension(
                    R.styleable.NasTextView_naver__ads__corner_radius_top_right,
                    cornerRadius
                ),
                getDimension(
                    R.styleable.NasTextView_naver__ads__corner_radius_bottom_right,
                    cornerRadius
                ),
                getDimension(
                    R.styleable.NasTextView_naver__ads__corner_radius_bottom_left,
                    cornerRadius
                )
            )

            // A default of 0 is a fully transparent colour, so no border shows unless a colour is
            // set.
            nasViewDecorator.setBorderColor(getColor(R.styleable.NasTextView_naver__ads__border_color, 0))

            nasViewDecorator.setBorderWidth(getDimension(R.styleable.NasTextView_naver__ads__border_width, 0f))

            // All attributes must be read before this call, because the TypedArray must not be
            // used after recycle().
            recycle()
        }
        includeFontPadding = false
        // setFallbackLineSpacing exists only from API 28, so the check keeps older devices from
        // calling a missing method.
        if (Build.VERSION.SDK_INT >= 28) {
            setFallbackLineSpacing(false)
        }
    }

    final override fun setCornerRadius(cornerRadius: Float) {
        nasViewDecorator.setCornerRadius(cornerRadius)
    }

    /**
     * This is the only setter here that is not final, so subclasses may override the four-corner
     * variant.
     */
    override fun setCornerRadius(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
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

    final override fun setAspectRatioListener(aspectRatioListener: AspectRatioDecorator.AspectRatioListener?) {
        nasViewDecorator.setAspectRatioListener(aspectRatioListener)
    }

    final override fun setResizeMode(resizeMode: AspectRatioDecorator.ResizeMode) {
        nasViewDecorator.setResizeMode(resizeMode)
    }

    /**
     * super.draw is reached through superDrawDispatcher inside the decorator, which is why the
     * lint check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        nasViewDecorator.draw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        nasViewDecorator.dispatchDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        nasViewDecorator.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The corner decorator is updated after super, so it receives the final size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        nasViewDecorator.onSizeChanged(w, h, oldw, oldh)
    }
}
