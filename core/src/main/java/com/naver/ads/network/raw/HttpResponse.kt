/*
 * Base of responses: subclasses decide how the body bytes are obtained, and callers close the
 * response.
 */
package com.naver.ads.network.raw

import java.io.Closeable

/**
 * The response to an [HttpRequest]: its status, headers and body.
 */
abstract class HttpResponse(
    open val request: HttpRequest,
    open val statusCode: Int,
    open val headers: HttpHeaders,
) : Closeable {
    abstract val bodyAsByteArray: ByteArray

    /**
     * For example, 204 counts as successful and 304 does not.
     */
    val isSuccessful: Boolean
        get() = statusCode in 200..299

    /**
     * Always decodes the body as UTF-8, whatever charset the headers declare.
     */
    fun getBodyAsString(): String = String(bodyAsByteArray, Charsets.UTF_8)
}
