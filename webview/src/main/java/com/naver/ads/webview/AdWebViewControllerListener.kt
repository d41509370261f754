/*
 * Receives a controller's load, click and error reports.
 */
package com.naver.ads.webview

interface AdWebViewControllerListener {
    fun onAdLoaded()

    fun onAdClicked()

    fun onAdError(errorCode: AdWebViewErrorCode)
}
