/*
 * The errors a controller reports; a load failure is the only one.
 */
package com.naver.ads.webview

enum class AdWebViewErrorCode {
    FAILED_TO_LOAD,
}
