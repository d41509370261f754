package com.naver.ads.webview

/**
 * The ad web view's size as layout parameters: pixels, MATCH_PARENT or WRAP_CONTENT.
 */
data class AdWebViewSize(val width: Int, val height: Int)
