package com.naver.ads.image.decode

import com.naver.ads.image.png
import com.naver.ads.internal.image.InputStreamResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DecoderTest {
    private fun result(width: Int, height: Int) = InputStreamResult(png(width, height).inputStream())

    @Test
    fun limitedDecoderKeepsItsLimitSamplingDownWhenAllowed() {
        // 40 x 20 x 4 bytes = 3200.
        val within = LimitedDecoder.Factory(thresholdBytes = 3200).create(result(40, 20)).decode()
        assertEquals(40 to 20, within.width to within.height)

        val sampled = LimitedDecoder.Factory(thresholdBytes = 800, requiresInSampleSize = true).create(result(40, 20)).decode()
        assertEquals(20 to 10, sampled.width to sampled.height)

        val failure = runCatching { LimitedDecoder.Factory(thresholdBytes = 3199).create(result(40, 20)).decode() }.exceptionOrNull()
        assertEquals("Failed to decode bitmap. Bitmap size is bigger than 0 mb (w: 40, h: 20).", (failure as IOException).message)

        val notAnImage = runCatching { LimitedDecoder.Factory().create(InputStreamResult("text".byteInputStream())).decode() }
        assertEquals("Failed to decode bitmap. bitmap is null.", notAnImage.exceptionOrNull()?.message)
    }

    @Test
    fun simpleDecoderDecodesAtFullSize() {
        val bitmap = SimpleDecoder.Factory().create(result(300, 200)).decode()
        assertEquals(300 to 200, bitmap.width to bitmap.height)
        assertEquals(IOException::class.java, runCatching { SimpleDecoder.Factory().create(InputStreamResult(ByteArray(3).inputStream())).decode() }.exceptionOrNull()?.javaClass)
    }
}
