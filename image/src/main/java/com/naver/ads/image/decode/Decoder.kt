package com.naver.ads.image.decode

import android.graphics.Bitmap
import com.naver.ads.internal.image.FetchResult

/**
 * A decoder is bound to the single fetch result that its Factory was given.
 */
abstract class Decoder(
    val fetchResult: FetchResult,
) {

    interface Factory {

        /** Create a new [Decoder] for the [fetchResult]. */
        fun create(fetchResult: FetchResult): Decoder
    }

    abstract fun decode(): Bitmap
}
