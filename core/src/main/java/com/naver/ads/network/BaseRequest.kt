/*
 * Leaves only rawRequestProperties to subclasses; the token may be null.
 */
package com.naver.ads.network

import com.naver.ads.deferred.CancellationToken

abstract class BaseRequest(override val cancellationToken: CancellationToken?) : Request
