package com.naver.ads.internal.image

/**
 * What a fetch of an image gives its decoder.
 */
sealed class FetchResult
