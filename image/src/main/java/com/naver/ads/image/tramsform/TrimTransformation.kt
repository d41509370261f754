/*
 * Crops away the fully transparent border of a bitmap. transform delegates to the static trim,
 * which scans columns in from the left and right edges and rows in from the top and bottom. Each
 * scan stops at the first non-transparent pixel. trim then copies the enclosed region and also
 * returns its bounds.
 */
package com.naver.ads.image.tramsform

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF

class TrimTransformation : Transformation {

    override val key = TrimTransformation::class.java.name

    /**
     * Keeps only the cropped bitmap and drops the bounds rectangle that trim also computes.
     */
    override fun transform(input: Bitmap): Bitmap {
        return trim(input).second
    }

    companion object {
        @JvmStatic
        fun trim(input: Bitmap): Pair<RectF, Bitmap> {
            val width: Int = input.width
            val height: Int = input.height
            // The defaults span the whole image, so a fully transparent bitmap is copied at full
            // size.
            var left: Int = 0
            var top: Int = 0
            var right: Int = width - 1
            var bottom: Int = height - 1

            @Suppress("VARIABLE_DECLARATION_MUST_BE_INITIALIZED")
            var x: Int
            @Suppress("VARIABLE_DECLARATION_MUST_BE_INITIALIZED")
            var y: Int

            // Trim Left
            x = left
            leftLoop@ while (x < width) {
                y = 0
                while (y < height) {
                    if (input.getPixel(x, y) != Color.TRANSPARENT) {
                        left = x
                        break@leftLoop
                    }
                    y++
                }
                x++
            }
            // Trim Top
            y = top
            topLoop@ while (y < height) {
                x = 0
                while (x < width) {
                    if (input.getPixel(x, y) != Color.TRANSPARENT) {
                        top = y
                        break@topLoop
                    }
                    x++
                }
                y++
            }
            // Trim Right
            x = right
            rightLoop@ while (x > -1) {
                y = 0
                while (y < height) {
                    if (input.getPixel(x, y) != Color.TRANSPARENT) {
                        right = x
                        break@rightLoop
                    }
                    y++
                }
                x--
            }
            // Trim Bottom
            y = bottom
            bottomLoop@ while (y > -1) {
                x = 0
                while (x < width) {
                    if (input.getPixel(x, y) != Color.TRANSPARENT) {
                        bottom = y
                        break@bottomLoop
                    }
                    x++
                }
                y--
            }

            // Create New Cropped Bitmap
            val trimmedWidth = right - left + 1
            val trimmedHeight = bottom - top + 1
            // Right and bottom are inclusive pixel indices, one less than the exclusive edges
            // implied by the width and height passed to createBitmap.
            val cropRect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
            val trimmedBitmap: Bitmap = Bitmap.createBitmap(input, left, top, trimmedWidth, trimmedHeight)
            return Pair(cropRect, trimmedBitmap)
        }
    }
}
