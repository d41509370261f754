/*
 * Matching ignores case, so "HTTPS" passes, while null or "ftp" fails.
 */
package com.naver.ads.network.raw

enum class HttpScheme(val value: String) {
    HTTP("http"),
    HTTPS("https");

    companion object {
        @JvmStatic
        fun isSupportedHttpScheme(scheme: String?): Boolean = values().any { it.value.equals(scheme, true) }
    }
}
