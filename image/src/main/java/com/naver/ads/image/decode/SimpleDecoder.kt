/*
 * Decodes a fetched image stream at full size with BitmapFactory and no options, and closes the
 * stream afterwards. Out-of-memory errors and a null bitmap both surface as IOException. The
 * Factory builds one decoder per fetch result.
 */
package com.naver.ads.image.decode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.naver.ads.internal.image.FetchResult
import com.naver.ads.internal.image.InputStreamResult
import java.io.IOException
import java.io.InputStream

/**
 * [Decoder] that utilize [BitmapFactory] to decode images.
 */
class SimpleDecoder(fetchResult: FetchResult) : Decoder(fetchResult) {

    private fun decodeStream(inputStream: InputStream): Bitmap {
        return inputStream.use { ism ->
            try {
                // Null options decode at full resolution, with no sampling and no size check.
                BitmapFactory.decodeStream(ism, null, null)
            } catch (e: OutOfMemoryError) {
                throw IOException("Failed to decode bitmap.", e)
            }
        } ?: throw IOException("Failed to decode bitmap. bitmap is null.")
    }

    override fun decode(): Bitmap {
        return when (fetchResult) {
            is InputStreamResult -> decodeStream(fetchResult.bodyStream)
        }
    }

    class Factory : Decoder.Factory {

        override fun create(fetchResult: FetchResult): Decoder {
            return SimpleDecoder(fetchResult)
        }
    }
}
