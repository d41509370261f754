package com.naver.ads.video.player

import android.graphics.Matrix
import android.graphics.PointF
import com.naver.ads.video.player.ResizableTextureView.AnchorType

/**
 * An option of matrix transform for [TransformImageView].
 *
 * This class enables scaling and translating image view using the matrix of the [TransformImageView].
 *
 * @property size The size to be applied to the matrix. It is applied ([setScale]) before [offset].
 * @property offset The offset to be applied to the matrix. It is applied ([postTranslate]) after [size].
 * @property anchorType Specify the anchor point for scaling operations. Combination of anchor flags is available.
 */
public data class TransformOption(
    val size: PointF,
    val offset: PointF,
    val anchorType: Int = AnchorType.CENTER,
) {
    /**
     * Compute a matrix from [size] and [offset] with given width and height.
     *
     * @return A matrix to be applied into matrix, or the identity matrix if width or height is zero.
     */

    public fun computeMatrix(viewWidth: Int, viewHeight: Int): Matrix {
        // A zero width or height yields the identity matrix and avoids dividing by zero.
        return Matrix().apply {
            if (!containsZero(viewWidth, viewHeight)) {
                // size is the target size in view pixels. For example, size.x = 100 on a 200-wide
                // view gives sx = 0.5.
                val sx = size.x / viewWidth
                val sy = size.y / viewHeight

                // Horizontal pivot: RIGHT anchors right, CENTER_HORIZONTAL anchors center (checked
                // last)
                var px = 0f
                // The default anchorType CENTER is CENTER_HORIZONTAL | CENTER_VERTICAL, which
                // centers both axes. When RIGHT and CENTER_HORIZONTAL are both set, center wins
                // because it is checked last.
                if (hasAnchor(AnchorType.RIGHT)) {
                    px = viewWidth.toFloat()
                }
                if (hasAnchor(AnchorType.CENTER_HORIZONTAL)) {
                    px = viewWidth.toFloat() / 2
                }

                // Vertical pivot: BOTTOM anchors bottom, CENTER_VERTICAL anchors center (checked
                // last)
                var py = 0f
                if (hasAnchor(AnchorType.BOTTOM)) {
                    py = viewHeight.toFloat()
                }
                if (hasAnchor(AnchorType.CENTER_VERTICAL)) {
                    py = viewHeight.toFloat() / 2
                }

                // The pivot (px, py) stays fixed while scaling, and the offset is then applied in
                // view pixels.
                setScale(sx, sy, px, py)
                postTranslate(offset.x, offset.y)
            }
        }
    }

    private fun containsZero(vararg side: Int) = side.contains(0)

    /**
     * This reads as (anchorType and anchor) == anchor, so every bit of anchor must be set.
     */
    private fun hasAnchor(anchor: Int) = anchorType and anchor == anchor
}
