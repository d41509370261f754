/*
 * Keeps a request's cancellation separate from its HTTP properties, which arrive as a Deferred
 * that callers must await. Factory lets the caller supply the token, as DefaultCaller does on
 * every call.
 */
package com.naver.ads.network

import com.naver.ads.deferred.CancellationToken
import com.naver.ads.deferred.Deferred
import com.naver.ads.network.raw.HttpRequestProperties

/**
 * A request whose HTTP properties may be computed in the background.
 */
interface Request {
    val cancellationToken: CancellationToken?
    val rawRequestProperties: Deferred<HttpRequestProperties>

    fun interface Factory {
        fun create(cancellationToken: CancellationToken?): Request
    }
}
