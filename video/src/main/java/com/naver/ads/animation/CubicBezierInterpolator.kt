package com.naver.ads.animation

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/**
 * An easing curve of a cubic Bézier from (0, 0) to (1, 1) through the control points (x1, y1) and
 * (x2, y2), as CSS defines them.
 */
class CubicBezierInterpolator(x1: Float, y1: Float, x2: Float, y2: Float) : Interpolator {
    private val interpolator = PathInterpolator(x1, y1, x2, y2)

    override fun getInterpolation(input: Float): Float = interpolator.getInterpolation(input)

    companion object {
        @JvmField
        val EASE_IN = CubicBezierInterpolator(0.42f, 0f, 1f, 1f)
    }
}
