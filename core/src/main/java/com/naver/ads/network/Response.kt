/*
 * Pairs a Request with its raw response; equality compares both.
 */
package com.naver.ads.network

import com.naver.ads.network.raw.HttpResponse

data class Response(val request: Request, val rawResponse: HttpResponse)
