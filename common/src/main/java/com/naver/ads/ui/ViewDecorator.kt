package com.naver.ads.ui

import android.graphics.Canvas
import android.view.View

/**
 * View decorator class
 */
abstract class ViewDecorator(protected val view: View) {

    /**
     * Getter or setter for required for onDraw working
     */
    fun interface SuperDrawDispatcher {
        /**
         * Lets the decorator run the view's default draw; RoundCornerViewDecorator falls back to
         * it when no clip decorator exists.
         */
        fun draw(canvas: Canvas)
    }

    /**
     * Getter or setter for required for onDispatchDraw working
     */
    fun interface SuperDispatchDrawDispatcher {
        /**
         * Same hook for dispatchDraw, so the view's children are still drawn when no clip
         * decorator exists.
         */
        fun dispatchDraw(canvas: Canvas)
    }

    /**
     * Getter or setter for required for onMeasure working
     */
    fun interface SuperOnMeasureDispatcher {
        /**
         * Same hook for onMeasure, so a decorator can defer to the view's default measuring.
         */
        fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    }

    /**
     * @see android.view.View.draw
     */
    open fun draw(canvas: Canvas) = Unit

    /**
     * Called by draw to draw the child views. This may be overridden
     * by derived classes to gain control just before its children are drawn
     * (but after its own view has been drawn).
     * @param canvas the canvas on which to draw the view
     */
    open fun dispatchDraw(canvas: Canvas) = Unit

    /**
     * This is called during layout when the size of this view has changed. If
     * you were just added to the view heirarchy, you're called with the old
     * values of 0.
     *
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    open fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = Unit

    /**
     * @see android.view.View.onMeasure
     */
    open fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = Unit
}
