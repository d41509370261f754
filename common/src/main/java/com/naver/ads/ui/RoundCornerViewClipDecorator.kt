/*
 * Runs the view's superclass draw and dispatchDraw inside a canvas clipped to a stored path, given
 * through updateClipPath. Both calls share one private helper, which saves the canvas, clips and
 * restores it afterward.
 */
package com.naver.ads.ui

import android.graphics.Canvas
import android.graphics.Path
import android.view.View

internal class RoundCornerViewClipDecorator(
    view: View,
    private val superDrawDispatcher: ViewDecorator.SuperDrawDispatcher,
    private val superDispatchDrawDispatcher: ViewDecorator.SuperDispatchDrawDispatcher
) : ViewDecorator(view) {

    private val clipPath = Path()

    private fun clip(canvas: Canvas, drawFunc: (Canvas) -> Unit) {
        // restoreToCount brings the canvas back to the state before the clip, so the clip does not
        // spread to drawing done after this call.
        val saveCount = canvas.save()
        canvas.clipPath(clipPath)
        drawFunc(canvas)
        canvas.restoreToCount(saveCount)
    }

    fun updateClipPath(path: Path) {
        // Copies the contents, so the caller may reuse or change its Path afterward.
        clipPath.set(path)
    }

    override fun draw(canvas: Canvas) {
        clip(canvas) {
            superDrawDispatcher.draw(it)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        clip(canvas) {
            superDispatchDrawDispatcher.dispatchDraw(it)
        }
    }
}
