package com.naver.ads.internal.image

import java.io.InputStream

/**
 * Wraps a fetched body InputStream as a FetchResult.
 */
internal data class InputStreamResult(val bodyStream: InputStream) : FetchResult()
