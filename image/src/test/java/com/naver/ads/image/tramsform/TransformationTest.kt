package com.naver.ads.image.tramsform

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformationTest {
    private fun bitmap(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    @Test
    fun blurSpreadsColourAndKeepsItsKey() {
        val input = bitmap(21, 21).apply { eraseColor(Color.BLACK); setPixel(10, 10, Color.WHITE) }
        val blurred = BlurTransformation(radius = 3).transform(input)
        assertEquals(21 to 21, blurred.width to blurred.height)
        assertNotEquals(Color.BLACK, blurred.getPixel(11, 10))
        assertNotEquals(Color.WHITE, blurred.getPixel(10, 10))
        assertEquals(Color.BLACK, blurred.getPixel(0, 0))
        assertEquals("com.naver.ads.image.tramsform.BlurTransformation-3,1", BlurTransformation(3).key)
        assertSame(input, BlurTransformation.blur(input, 0, 1))
        assertEquals(7 to 7, BlurTransformation(3, 3).transform(input).let { it.width to it.height })
    }

    @Test
    fun blendAddsTheImageToItselfAndTrimCutsTheEmptyBorder() {
        val blended = BlendTransformation().transform(bitmap(2, 2).apply { eraseColor(Color.rgb(100, 200, 20)) })
        assertEquals(Color.rgb(200, 255, 40), blended.getPixel(1, 1))

        val framed = bitmap(10, 8).apply { setPixel(2, 3, Color.RED); setPixel(6, 4, Color.GREEN) }
        val (bounds, trimmed) = TrimTransformation.trim(framed)
        // The bounds name the first and last kept pixels.
        assertEquals(RectF(2f, 3f, 6f, 4f), bounds)
        assertEquals(5 to 2, trimmed.width to trimmed.height)
        assertEquals(Color.GREEN, TrimTransformation().transform(framed).getPixel(4, 1))

        val empty = bitmap(3, 3)
        assertEquals(3 to 3, TrimTransformation().transform(empty).let { it.width to it.height })
    }
}
