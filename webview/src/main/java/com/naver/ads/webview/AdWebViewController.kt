/*
 * Sets out what a caller does with an ad web view controller: place adWebViewContainer, set a
 * listener, fill content, and destroy it at the end. The Factory makes a controller for a given
 * context and size.
 */
package com.naver.ads.webview

import android.content.Context
import android.view.View
import com.naver.ads.internal.webview.DefaultAdWebViewController

/**
 * Shows an HTML ad, or an IFrame URL, in an ad web view held by [adWebViewContainer].
 */
abstract class AdWebViewController {
    abstract val adWebViewContainer: View

    abstract fun setControllerListener(listener: AdWebViewControllerListener?)

    abstract fun fillContent(content: String)

    abstract fun destroy()

    fun interface Factory {
        fun create(context: Context, adWebViewSize: AdWebViewSize): AdWebViewController
    }

    companion object {
        /** Makes controllers of a [DefaultAdWebView] with the default rendering options. */
        @JvmField
        val DEFAULT_FACTORY = Factory { context, adWebViewSize -> DefaultAdWebViewController(context, adWebViewSize) }
    }
}
