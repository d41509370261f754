package com.naver.ads.webview

import com.naver.ads.util.ClickHandler
import com.naver.ads.util.DefaultClickHandler

/**
 * How an ad web view renders: [clickHandler] opens the ad's clicks.
 */
class AdWebViewRenderingOptions @JvmOverloads constructor(
    val clickHandler: ClickHandler = DefaultClickHandler(),
)
