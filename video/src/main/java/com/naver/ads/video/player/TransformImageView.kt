package com.naver.ads.video.player

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.VisibleForTesting

/**
 * An ImageView with a matrix transform.
 *
 * @property transform An option of matrix transform. It will sets the matrix transform to the ImageView whenever it is modified.
 */
public class TransformImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ImageView(context, attrs, defStyleAttr) {

    init {
        // ImageView draws with imageMatrix only under the MATRIX scale type.
        scaleType = ScaleType.MATRIX
    }

    public var transform: TransformOption? = null
        set(value) {
            field = value
            computeMatrix()
        }

    /**
     * This runs before super.setFrame, so width and height still hold the old frame. onLayout
     * recomputes the matrix with the new size.
     */
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        computeMatrix()
        return super.setFrame(l, t, r, b)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        computeMatrix()
    }

    @VisibleForTesting
    internal fun computeMatrix() {
        // The drawable is first stretched to fill the view, ignoring its aspect ratio. The
        // transform is then post-concatenated on top of that.
        imageMatrix = concatMatrices(
            drawable?.createScaleMatrix(this),
            transform?.computeMatrix(width, height),
        )
    }

    private fun Drawable.createScaleMatrix(target: View) = Matrix().apply {
        // For example, a 200x100 view with a 50x50 drawable gives sx = 4 and sy = 2.
        val sx = (target.width.toFloat()) / intrinsicWidth
        val sy = (target.height.toFloat()) / intrinsicHeight

        setScale(sx, sy)
    }

    companion object {

        /**
         * Create a [Matrix] by concatenating the non-null [matrices].
         */
        private fun concatMatrices(vararg matrices: Matrix?): Matrix {
            return Matrix().apply {
                matrices.filterNotNull().forEach { postConcat(it) }
            }
        }
    }
}
