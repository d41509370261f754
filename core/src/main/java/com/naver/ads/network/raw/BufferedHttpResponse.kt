/*
 * Holds a response body that has been fully read into memory. It can be read any number of times
 * and is compared by content. It can be built from an AsyncHttpResponse by draining that
 * response's stream.
 */
package com.naver.ads.network.raw

/**
 * A buffered response made with [HttpClient].
 *
 * It holds computed [body] as [ByteArray] type.
 */
data class BufferedHttpResponse(
    override val request: HttpRequest,
    override val statusCode: Int,
    override val headers: HttpHeaders,
    val body: ByteArray,
) : HttpResponse(request, statusCode, headers) {

    /**
     * Reads the async body at once through bodyAsByteArray, which runs the main-thread check and
     * closes the source stream.
     */
    constructor(response: AsyncHttpResponse) : this(
        response.request,
        response.statusCode,
        response.headers,
        response.bodyAsByteArray
    )

    override val bodyAsByteArray: ByteArray
        get() = body

    /**
     * There is nothing to release, because the body is an in-memory array.
     */
    override fun close() {
    }

    // The body is compared by content, not by array identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BufferedHttpResponse

        if (request != other.request) return false
        if (statusCode != other.statusCode) return false
        if (headers != other.headers) return false
        if (!body.contentEquals(other.body)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = request.hashCode()
        result = 31 * result + statusCode
        result = 31 * result + headers.hashCode()
        // contentHashCode pairs with the contentEquals in equals, so equal responses get equal
        // hashes.
        result = 31 * result + body.contentHashCode()
        return result
    }
}
