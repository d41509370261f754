/*
 * Wraps an HTTP response whose body is still an unread InputStream. Reading bodyAsByteArray
 * consumes the stream and then closes it.
 */
package com.naver.ads.network.raw

import com.naver.ads.util.Validate
import java.io.InputStream

data class AsyncHttpResponse(
    override val request: HttpRequest,
    override val statusCode: Int,
    override val headers: HttpHeaders,
    val body: InputStream,
) : HttpResponse(request, statusCode, headers) {

    override val bodyAsByteArray: ByteArray
        get() {
            Validate.checkNotMainThread()
            // use closes the stream even when reading fails.
            return body.use { it.readBytes() }
        }

    override fun close() {
        body.close()
    }
}
