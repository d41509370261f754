/*
 * Produces a brightened copy of a bitmap. It draws the input twice onto a new transparent
 * ARGB_8888 bitmap of the same size, the second time with additive blending.
 */
package com.naver.ads.image.tramsform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

class BlendTransformation : Transformation {

    /**
     * The key is constant because the transformation has no parameters.
     */
    override val key: String = BlendTransformation::class.java.name

    override fun transform(input: Bitmap): Bitmap = blend(input)

    companion object {
        /**
         * Blend a bitmap onto itself with [PorterDuff.Mode.ADD].
         * @param[input] bitmap
         * @return [Bitmap] blended bitmap
         */
        @JvmStatic
        fun blend(input: Bitmap): Bitmap {
            val bitmap = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
            bitmap.density = input.density

            val canvas = Canvas(bitmap)
            val rect = Rect(0, 0, bitmap.width, bitmap.height)

            val paint = Paint()
            canvas.drawBitmap(input, null, rect, paint)

            // ADD sums source and destination per channel and saturates, so a channel of 100
            // becomes 200 and 200 becomes 255.
            paint.xfermode = PorterDuffXfermode(
                PorterDuff.Mode.ADD
            )
            canvas.drawBitmap(input, null, rect, paint)

            return bitmap
        }
    }
}
