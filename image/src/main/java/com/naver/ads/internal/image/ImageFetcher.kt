package com.naver.ads.internal.image

import androidx.annotation.WorkerThread
import com.naver.ads.image.ImageRequest
import com.naver.ads.network.raw.HttpMethod
import com.naver.ads.network.raw.HttpRequest
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.ads.network.raw.execute
import java.io.IOException

/**
 * Fetches a request's image bytes over HTTP; a status other than 2xx fails.
 */
internal class ImageFetcher private constructor(private val request: ImageRequest) {
    @WorkerThread
    private fun fetch(): FetchResult {
        val response = HttpRequest(
            HttpRequestProperties.Builder().method(HttpMethod.GET).uri(request.uri).build()
        ).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Failed to fetch the image. status: ${response.statusCode}, uri: ${request.uri}")
        }
        return InputStreamResult(response.bodyAsByteArray.inputStream())
    }

    class Builder {
        private var request: ImageRequest? = null

        fun request(request: ImageRequest) = apply { this.request = request }

        @WorkerThread
        fun build(): FetchResult = ImageFetcher(checkNotNull(request) { "request is required." }).fetch()
    }
}
