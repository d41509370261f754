/*
 * Wraps WebView for ads. JavaScript is on, and a single WebViewClient passes every navigation to
 * the subclass's decision and turns page results into listener calls.
 */
package com.naver.ads.webview

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.naver.ads.util.ClickHandler

/**
 * A web view for an ad. Every navigation goes through [shouldOverrideUrlLoading], and the page's
 * load, its failure, its clicks and its MRAID commands go to [adWebViewListener].
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
abstract class AdWebView(
    context: Context,
    renderingOptions: AdWebViewRenderingOptions,
) : WebView(context) {

    interface Listener {
        fun onAdCommanded(uri: Uri)

        fun onAdClicked()

        fun onAdLoaded()

        fun onAdLoadFailed()
    }

    var adWebViewListener: Listener? = null

    /**
     * Taken once from the options when the view is built.
     */
    val clickHandler: ClickHandler = renderingOptions.clickHandler

    init {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            // Set by a main-frame error and never cleared, so once the page has failed, no later
            // onPageFinished reports a load for this view.
            private var failed = false

            // Both overloads end in the same abstract check, so older and newer WebView versions
            // route navigations the same way.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean =
                this@AdWebView.shouldOverrideUrlLoading(url)

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                this@AdWebView.shouldOverrideUrlLoading(request.url?.toString())

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only the page itself failing fails the ad; a missing sub-resource does not.
                if (request.isForMainFrame) {
                    failed = true
                    adWebViewListener?.onAdLoadFailed()
                }
            }

            // onPageFinished is also called after a failed load; the flag keeps that failure from
            // being reported as a load.
            override fun onPageFinished(view: WebView, url: String?) {
                if (!failed) {
                    adWebViewListener?.onAdLoaded()
                }
            }
        }
    }

    /**
     * Returns true when this view must not load [url] itself.
     */
    abstract fun shouldOverrideUrlLoading(url: String?): Boolean
}
