package com.naver.ads.image

import android.net.Uri
import com.naver.ads.image.decode.Decoder
import com.naver.ads.image.decode.SimpleDecoder
import com.naver.ads.image.tramsform.Transformation

/**
 * An image to load from [uri], decoded by [decoder], then changed by [transformations] in order.
 */
data class ImageRequest @JvmOverloads constructor(
    val uri: Uri,
    val decoder: Decoder.Factory = SimpleDecoder.Factory(),
    val transformations: List<Transformation> = emptyList(),
) {
    /** The key of the image as fetched, before any transformation: the disk cache's key. */
    val keyWithoutTransformation: String
        get() = uri.toString()

    /** The key of the image as delivered: the memory cache's key. */
    val key: String
        get() = (listOf(keyWithoutTransformation) + transformations.map { it.key }).joinToString("|")
}
