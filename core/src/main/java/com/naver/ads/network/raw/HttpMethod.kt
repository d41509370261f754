/*
 * Only these two methods exist, and a body is sent only with POST.
 */
package com.naver.ads.network.raw

enum class HttpMethod {
    GET,
    POST,
}
