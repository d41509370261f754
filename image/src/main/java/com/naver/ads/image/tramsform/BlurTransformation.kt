/*
 * Blurs a bitmap by first shrinking it by the sampling factor and then running a stack blur with a
 * triangular kernel 2·radius+1 pixels wide. The horizontal pass reads the pixel array and writes
 * per-channel averages into separate red, green and blue arrays. The vertical pass reads those
 * arrays and writes its results back into the pixel array, keeping each pixel's original alpha.
 * Both passes share one ring buffer, one division table and one edge-offset array. The vertical
 * pass needs the complete channel arrays, so the horizontal pass must run first.
 */
package com.naver.ads.image.tramsform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.abs

/**
 * This is a [Transformation] that blurs a bitmap with a stack blur.
 *
 * @param radius blur radius; a radius below 1 leaves the bitmap unchanged
 * @param sampling factor by which the bitmap is downsampled before blurring
 */
class BlurTransformation @JvmOverloads constructor(
    private val radius: Int = DEFAULT_RADIUS,
    private val sampling: Int = DEFAULT_SAMPLING,
) : Transformation {

    /**
     * Radius and sampling are part of the key, so differently configured instances give different
     * keys.
     */
    override val key: String = "${BlurTransformation::class.java.name}-$radius,$sampling"

    override fun transform(input: Bitmap): Bitmap {
        return blur(input, radius, sampling)
    }

    companion object {
        private const val DEFAULT_RADIUS: Int = 25
        private const val DEFAULT_SAMPLING: Int = 1

        /**
         * Blur the bitmap, `input`, with given radius and sampling.
         * @param[input] Bitmap to apply blur transformation
         * @param[radius] Blur radius. If it is smaller than 1, `input` is returned unchanged.
         * @param[sampling] Downsample the input image by a specified integer sampling scale prior to
         * Blur processing. The returned bitmap keeps the downsampled size.
         * @return [Bitmap] with applied blur transformation
         */
        @JvmStatic
        fun blur(input: Bitmap, radius: Int, sampling: Int): Bitmap {
            if (radius < 1) {
                // Returns the same instance, not a copy.
                return input
            }

            val width = input.width
            val height = input.height
            // Uses integer division: a width of 101 with sampling 2 gives 50.
            val scaledWidth = width / sampling
            val scaledHeight = height / sampling

            val bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
            bitmap.density = input.density

            val paint = Paint()
            // Bilinear filtering smooths the downscaled drawing.
            paint.flags = Paint.FILTER_BITMAP_FLAG

            val canvas = Canvas(bitmap)
            val scale = 1f / sampling
            // Scaling the canvas by 1/sampling makes the full-size input fit the smaller bitmap
            // when it is drawn at the origin.
            canvas.scale(scale, scale)
            canvas.drawBitmap(input, 0f, 0f, paint)

            // Stack blur on the downsampled bitmap: a horizontal pass followed by a vertical pass.
            val w = bitmap.width
            val h = bitmap.height
            val pixelCount = w * h
            val pixels = IntArray(pixelCount)
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)

            val widthMax = w - 1
            val heightMax = h - 1
            // Window length: radius 25 gives 51 entries.
            val div = radius + radius + 1

            val reds = IntArray(pixelCount)
            val greens = IntArray(pixelCount)
            val blues = IntArray(pixelCount)
            // Sized for the longer side because the horizontal pass stores clamped column indices
            // here, and the vertical pass later overwrites them with clamped row offsets.
            val edgeOffsets = IntArray(w.coerceAtLeast(h))

            // divSum becomes (radius + 1)², the total of the triangular weights 1..radius+1..1.
            // For radius 1, the weights 1, 2, 1 sum to 4.
            var divSum = (div + 1) shr 1
            divSum *= divSum
            // Maps a weighted channel sum, at most 255·divSum, to its average by table lookup
            // instead of dividing for each pixel.
            val divTable = IntArray(256 * divSum)
            for (i in divTable.indices) {
                divTable[i] = i / divSum
            }

            // Ring buffer holding the RGB values of every pixel currently in the window.
            val stack = Array(div) { IntArray(3) }
            val radiusPlusOne = radius + 1

            var index = 0
            var rowStart = 0

            for (y in 0 until h) {
                var redSum = 0
                var greenSum = 0
                var blueSum = 0
                var redInSum = 0
                var greenInSum = 0
                var blueInSum = 0
                var redOutSum = 0
                var greenOutSum = 0
                var blueOutSum = 0

                // Fills the window for the row's first pixel. Positions left of the edge clamp to
                // column 0, so the first pixel repeats. Pixels right of centre start in the
                // in-sum, and the centre and left side start in the out-sum.
                for (i in -radius..radius) {
                    val pixel = pixels[index + widthMax.coerceAtMost(i.coerceAtLeast(0))]
                    val entry = stack[i + radius]
                    entry[0] = (pixel and 0xff0000) shr 16
                    entry[1] = (pixel and 0x00ff00) shr 8
                    entry[2] = pixel and 0x0000ff
                    val weight = radiusPlusOne - abs(i)
                    redSum += entry[0] * weight
                    greenSum += entry[1] * weight
                    blueSum += entry[2] * weight
                    if (i > 0) {
                        redInSum += entry[0]
                        greenInSum += entry[1]
                        blueInSum += entry[2]
                    } else {
                        redOutSum += entry[0]
                        greenOutSum += entry[1]
                        blueOutSum += entry[2]
                    }
                }

                // stackPointer marks the centre entry of the window.
                var stackPointer = radius
                for (x in 0 until w) {
                    reds[index] = divTable[redSum]
                    greens[index] = divTable[greenSum]
                    blues[index] = divTable[blueSum]

                    // Subtracting the out-sum drops one weight unit from every pixel at or left of
                    // the centre, the first step of sliding the triangle right.
                    redSum -= redOutSum
                    greenSum -= greenOutSum
                    blueSum -= blueOutSum

                    // The oldest entry, at the left edge of the window, leaves the out-sum, and
                    // its slot is reused for the pixel entering on the right.
                    var entry = stack[(stackPointer - radius + div) % div]
                    redOutSum -= entry[0]
                    greenOutSum -= entry[1]
                    blueOutSum -= entry[2]

                    if (y == 0) {
                        // Column positions are the same on every row, so they are computed on row
                        // 0 and reused. Clamping to widthMax repeats the last pixel past the right
                        // edge.
                        edgeOffsets[x] = (x + radius + 1).coerceAtMost(widthMax)
                    }
                    val pixel = pixels[rowStart + edgeOffsets[x]]
                    entry[0] = (pixel and 0xff0000) shr 16
                    entry[1] = (pixel and 0x00ff00) shr 8
                    entry[2] = pixel and 0x0000ff

                    redInSum += entry[0]
                    greenInSum += entry[1]
                    blueInSum += entry[2]

                    // Adding the in-sum raises the weight of every pixel right of centre by one.
                    redSum += redInSum
                    greenSum += greenInSum
                    blueSum += blueInSum

                    stackPointer = (stackPointer + 1) % div
                    // The new centre entry moves from the in side to the out side.
                    entry = stack[stackPointer % div]

                    redOutSum += entry[0]
                    greenOutSum += entry[1]
                    blueOutSum += entry[2]

                    redInSum -= entry[0]
                    greenInSum -= entry[1]
                    blueInSum -= entry[2]

                    index++
                }
                rowStart += w
            }

            for (x in 0 until w) {
                var redSum = 0
                var greenSum = 0
                var blueSum = 0
                var redInSum = 0
                var greenInSum = 0
                var blueInSum = 0
                var redOutSum = 0
                var greenOutSum = 0
                var blueOutSum = 0

                // Starts radius rows above the top, and clamping it at 0 repeats row 0 for those
                // positions.
                var rowOffset = -radius * w
                for (i in -radius..radius) {
                    val source = 0.coerceAtLeast(rowOffset) + x
                    val entry = stack[i + radius]
                    entry[0] = reds[source]
                    entry[1] = greens[source]
                    entry[2] = blues[source]
                    val weight = radiusPlusOne - abs(i)
                    redSum += reds[source] * weight
                    greenSum += greens[source] * weight
                    blueSum += blues[source] * weight
                    if (i > 0) {
                        redInSum += entry[0]
                        greenInSum += entry[1]
                        blueInSum += entry[2]
                    } else {
                        redOutSum += entry[0]
                        greenOutSum += entry[1]
                        blueOutSum += entry[2]
                    }
                    // Stops advancing at the last row, so when the image is shorter than the
                    // window the remaining positions repeat the last row.
                    if (i < heightMax) {
                        rowOffset += w
                    }
                }

                var target = x
                var stackPointer = radius
                for (y in 0 until h) {
                    // Keep the alpha channel and replace the color channels.
                    pixels[target] = (pixels[target] and 0xffffff.inv()) or
                        (divTable[redSum] shl 16) or
                        (divTable[greenSum] shl 8) or
                        divTable[blueSum]

                    redSum -= redOutSum
                    greenSum -= greenOutSum
                    blueSum -= blueOutSum

                    var entry = stack[(stackPointer - radius + div) % div]
                    redOutSum -= entry[0]
                    greenOutSum -= entry[1]
                    blueOutSum -= entry[2]

                    if (x == 0) {
                        // Row offsets are stored already multiplied by w, computed only in column
                        // 0 and reused for every other column.
                        edgeOffsets[y] = (y + radiusPlusOne).coerceAtMost(heightMax) * w
                    }
                    val source = x + edgeOffsets[y]
                    entry[0] = reds[source]
                    entry[1] = greens[source]
                    entry[2] = blues[source]

                    redInSum += entry[0]
                    greenInSum += entry[1]
                    blueInSum += entry[2]

                    redSum += redInSum
                    greenSum += greenInSum
                    blueSum += blueInSum

                    stackPointer = (stackPointer + 1) % div
                    entry = stack[stackPointer]

                    redOutSum += entry[0]
                    greenOutSum += entry[1]
                    blueOutSum += entry[2]

                    redInSum -= entry[0]
                    greenInSum -= entry[1]
                    blueInSum -= entry[2]

                    // Moves one row down in the same column.
                    target += w
                }
            }

            // Writes the blurred pixels into the downsampled bitmap, which is returned at that
            // reduced size.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            return bitmap
        }
    }
}
