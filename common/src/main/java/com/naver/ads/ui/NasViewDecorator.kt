/*
 * Puts two inner decorators behind one NasDecorator. Aspect-ratio settings and onMeasure go to an
 * AspectRatioViewDecorator, which gets the measure dispatcher. Corner radius, border, draw,
 * dispatchDraw and onSizeChanged go to a RoundCornerViewDecorator, which gets both draw
 * dispatchers. This class keeps no state beyond those two objects.
 */
package com.naver.ads.ui

import android.graphics.Canvas
import android.view.View

internal class NasViewDecorator(
    view: View,
    superOnMeasureDispatcher: ViewDecorator.SuperOnMeasureDispatcher,
    superDrawDispatcher: ViewDecorator.SuperDrawDispatcher,
    superDispatchDrawDispatcher: ViewDecorator.SuperDispatchDrawDispatcher
) : ViewDecorator(view), NasDecorator {

    /**
     * This decorator holds the only reference to the super-onMeasure callback.
     */
    private val aspectRatioViewDecorator = AspectRatioViewDecorator(view, superOnMeasureDispatcher)
    /**
     * This decorator holds both super-draw callbacks, so all drawing of the view passes through
     * it.
     */
    private val roundCornerViewDecorator = RoundCornerViewDecorator(view, superDrawDispatcher, superDispatchDrawDispatcher)

    override fun setAspectRatio(aspectRatio: Float) {
        aspectRatioViewDecorator.setAspectRatio(aspectRatio)
    }

    override fun setAspectRatioListener(aspectRatioListener: AspectRatioDecorator.AspectRatioListener?) {
        aspectRatioViewDecorator.setAspectRatioListener(aspectRatioListener)
    }

    override fun setResizeMode(resizeMode: AspectRatioDecorator.ResizeMode) {
        aspectRatioViewDecorator.setResizeMode(resizeMode)
    }

    override fun setCornerRadius(cornerRadius: Float) {
        roundCornerViewDecorator.setCornerRadius(cornerRadius)
    }

    override fun setCornerRadius(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        roundCornerViewDecorator.setCornerRadius(topLeft, topRight, bottomRight, bottomLeft)
    }

    override fun setBorderColor(borderColor: Int) {
        roundCornerViewDecorator.setBorderColor(borderColor)
    }

    override fun setBorderWidth(borderWidth: Float) {
        roundCornerViewDecorator.setBorderWidth(borderWidth)
    }

    override fun draw(canvas: Canvas) {
        roundCornerViewDecorator.draw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        roundCornerViewDecorator.dispatchDraw(canvas)
    }

    /**
     * Measuring is handled by the aspect-ratio side only.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        aspectRatioViewDecorator.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Size changes go only to the corner decorator; the aspect-ratio decorator is not told.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        roundCornerViewDecorator.onSizeChanged(w, h, oldw, oldh)
    }

}
