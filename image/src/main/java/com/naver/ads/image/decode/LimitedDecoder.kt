/*
 * Decodes a fetched image stream into a Bitmap while keeping the decoded size under a byte limit.
 * A first BitmapFactory pass reads only the image dimensions. Then either a power-of-two
 * inSampleSize is chosen or an oversized image is rejected, and the buffered stream is reset for
 * the real decode. Size is estimated at four bytes per pixel, and the Factory passes its threshold
 * and sampling flag to each new decoder.
 */
package com.naver.ads.image.decode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.VisibleForTesting
import com.naver.ads.internal.image.FetchResult
import com.naver.ads.internal.image.InputStreamResult
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.roundToInt

/**
 * [com.naver.ads.image.decode.Decoder] that put a limit on the byte size of the decoding result.
 */
class LimitedDecoder(
    fetchResult: FetchResult,
    @get:VisibleForTesting
    internal val thresholdBytes: Int = 0,
    @get:VisibleForTesting
    internal val requiresInSampleSize: Boolean = false,
) : Decoder(fetchResult) {

    /**
     * Routes stream results to decodeWithLimit, which closes the body stream when it finishes.
     */
    override fun decode(): Bitmap {
        return when (fetchResult) {
            is InputStreamResult -> decodeWithLimit(fetchResult.bodyStream)
        }
    }

    @VisibleForTesting
    internal fun getBitmapFactoryOption(): BitmapFactory.Options {
        // Returns a fresh Options object on each call, because the bounds pass writes outWidth,
        // outHeight and inSampleSize into it.
        return BitmapFactory.Options()
    }

    internal fun decodeWithLimit(inputStream: InputStream): Bitmap {
        // A threshold of zero or below falls back to DEFAULT_MAX_BYTES.
        val limit = thresholdBytes.takeIf { it > 0 } ?: DEFAULT_MAX_BYTES
        return inputStream.use { ism ->
            try {
                BufferedInputStream(ism).use { bufferedInputStream ->
                    // Mark the stream so it can be reset after the bounds have been read.
                    bufferedInputStream.mark(DEFAULT_MAX_BYTES)

                    val options = getBitmapFactoryOption().apply {
                        // Read only the image dimensions first.
                        inJustDecodeBounds = true
                    }
                    BitmapFactory.decodeStream(bufferedInputStream, null, options)

                    if (requiresInSampleSize) {
                        // Each side is divided with integer division before multiplying. With
                        // 4000x3000 and the default limit, 48,000,000 bytes is too large, while
                        // sampleSize 2 gives 2000 x 1500 x 4 = 12,000,000, which fits.
                        var sampleSize = 1

                        // Double the sample size until the decoded bitmap fits within the limit.
                        while (options.outWidth / sampleSize * (options.outHeight / sampleSize) * BYTES_PER_PIXEL > limit) {
                            sampleSize *= 2
                        }
                        options.inSampleSize = sampleSize
                    } else {
                        val imageBytes = options.outWidth * options.outHeight * BYTES_PER_PIXEL

                        // Without sampling, a bitmap bigger than the limit cannot be decoded.
                        if (imageBytes > limit) {
                            // Rounds the limit to megabytes for the message: 16777215 / 1024 /
                            // 1024f is about 15.99, so it reads 16.
                            val limitMb = (limit / 1024 / 1024f).roundToInt()
                            throw IOException(
                                "Failed to decode bitmap. Bitmap size is bigger than $limitMb mb (w: ${options.outWidth}, h: ${options.outHeight})."
                            )
                        }
                    }

                    options.inJustDecodeBounds = false
                    // Rewinds to the mark so the full decode starts from the first byte. This only
                    // works if the bounds pass read fewer than DEFAULT_MAX_BYTES bytes, the mark's
                    // read limit.
                    bufferedInputStream.reset()
                    BitmapFactory.decodeStream(
                        bufferedInputStream,
                        null,
                        options
                    )
                }
            } catch (e: OutOfMemoryError) {
                // Turns out-of-memory into the same IOException type used for the other decode
                // failures.
                throw IOException("Failed to decode bitmap.", e)
            }
        } ?: throw IOException("Failed to decode bitmap. bitmap is null.")
    }

    // 1 pixel can consume at most 4 bytes
    companion object {
        /**
         * Serves both as the fallback byte limit and as the mark read limit, and the read limit
         * stays this value even when a custom threshold is set.
         */
        private const val DEFAULT_MAX_BYTES = 16777215

        private const val BYTES_PER_PIXEL = 4.0
    }

    class Factory(
        private val thresholdBytes: Int = 0,
        private val requiresInSampleSize: Boolean = false,
    ) : Decoder.Factory {
        /**
         * Each fetch result gets its own decoder with the factory's threshold and sampling
         * setting.
         */
        override fun create(fetchResult: FetchResult): Decoder {
            return LimitedDecoder(fetchResult, thresholdBytes, requiresInSampleSize)
        }
    }
}
