/*
 * Connects a DefaultAdWebView to the controller API. The controller acts as the view's listener
 * and passes load, failure and click reports on to whichever controller listener is set. A load
 * failure becomes FAILED_TO_LOAD. fillContent may be called again to replace the page, and destroy
 * clears both listeners before tearing the view down.
 */
package com.naver.ads.internal.webview

import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.URLUtil
import android.widget.FrameLayout
import com.naver.ads.util.ViewUtils
import com.naver.ads.webview.AdWebView
import com.naver.ads.webview.AdWebViewController
import com.naver.ads.webview.AdWebViewControllerListener
import com.naver.ads.webview.AdWebViewErrorCode
import com.naver.ads.webview.AdWebViewRenderingOptions
import com.naver.ads.webview.AdWebViewSize
import com.naver.ads.webview.DefaultAdWebView

/**
 * Holds a [DefaultAdWebView] in a frame, gives its page the MRAID environment ahead of the ad's
 * markup, opens an `open` command's URL through the click handler, and tells its listener.
 */
internal class DefaultAdWebViewController(
    context: Context,
    adWebViewSize: AdWebViewSize,
    renderingOptions: AdWebViewRenderingOptions = AdWebViewRenderingOptions(),
) : AdWebViewController(), AdWebView.Listener {
    private var controllerListener: AdWebViewControllerListener? = null

    private val adWebView = DefaultAdWebView(context, renderingOptions).also {
        it.adWebViewListener = this
    }

    override val adWebViewContainer: View = FrameLayout(context).apply {
        addView(adWebView, FrameLayout.LayoutParams(adWebViewSize.width, adWebViewSize.height))
    }

    override fun setControllerListener(listener: AdWebViewControllerListener?) {
        controllerListener = listener
    }

    override fun fillContent(content: String) {
        // An IFrame resource is a URL, shown in a frame that fills the view.
        val markup = content.trim().takeIf(URLUtil::isNetworkUrl)?.let {
            "<html><body style=\"margin:0\"><iframe src=\"$it\" style=\"border:0;width:100%;height:100%\"></iframe></body></html>"
        } ?: content
        // The script comes before the markup, so window.MRAID_ENV is set before any of the ad's
        // own scripts run. The bridge function must come first because MraidEnvScript() returns a
        // call to it.
        adWebView.loadDataWithBaseURL(null, "<script>$MRAID_ENV_BRIDGE${MraidEnvScript()}</script>$markup", "text/html", "UTF-8", null)
    }

    override fun destroy() {
        // Listeners are cleared first so nothing reaches the caller during teardown. The web view
        // also leaves the view tree before destroy is called on it.
        controllerListener = null
        adWebView.adWebViewListener = null
        ViewUtils.removeFromParent(adWebViewContainer)
        (adWebViewContainer as FrameLayout).removeAllViews()
        adWebView.destroy()
    }

    override fun onAdCommanded(uri: Uri) {
        // Only open is carried out; the ad's view does not expand, resize or play video itself.
        if (uri.host == MraidCommand.OPEN.value()) {
            // An open command without a url parameter is dropped.
            val url = uri.getQueryParameter("url") ?: return
            if (adWebView.clickHandler.handleClick(adWebView.context, 1, url)) {
                controllerListener?.onAdClicked()
            }
        }
    }

    override fun onAdClicked() {
        controllerListener?.onAdClicked()
    }

    override fun onAdLoaded() {
        controllerListener?.onAdLoaded()
    }

    override fun onAdLoadFailed() {
        controllerListener?.onAdError(AdWebViewErrorCode.FAILED_TO_LOAD)
    }

    private companion object {
        // MRAID 3.0 has the SDK give the page its environment as window.MRAID_ENV.
        const val MRAID_ENV_BRIDGE = "function setMRAIDEnv(env){window.MRAID_ENV=env;}"
    }
}
