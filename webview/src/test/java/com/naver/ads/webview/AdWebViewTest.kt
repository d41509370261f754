/*
 * Exercises the web view layer on Robolectric's WebView shadow, calling the recorded WebViewClient
 * directly to produce page events. One listener class records both controller and view callbacks
 * as strings, so each test compares a plain list. The first test follows a controller through
 * creation, HTML and IFrame content, a load and a failure, an open command and destroy. The second
 * checks which URLs the default view keeps out and how a single tap gates commands and clicks.
 */
package com.naver.ads.webview

import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdWebViewTest {
    private val context = RuntimeEnvironment.getApplication()

    private class Events : AdWebViewControllerListener, AdWebView.Listener {
        val events = mutableListOf<String>()

        override fun onAdLoaded() {
            events.add("loaded")
        }

        override fun onAdClicked() {
            events.add("clicked")
        }

        override fun onAdError(errorCode: AdWebViewErrorCode) {
            events.add("error $errorCode")
        }

        override fun onAdCommanded(uri: Uri) {
            events.add("command ${uri.host}")
        }

        override fun onAdLoadFailed() {
            events.add("failed")
        }
    }

    /**
     * A main-frame request, so a reported error counts as the page failing rather than a
     * sub-resource.
     */
    private fun mainFrameRequest() = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse("https://ads.example/creative")
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Hands the view's gesture listener a single tap-up, which the view counts as a user gesture
     * for the next command or click.
     */
    private fun tap(view: DefaultAdWebView) {
        view.gestureListener.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    @Test
    fun controllerShowsHtmlAndIFrameContentReportsItsLoadAndIsReleased() {
        val controller = AdWebViewController.DEFAULT_FACTORY.create(context, AdWebViewSize(ViewGroup.LayoutParams.MATCH_PARENT, 250))
        val events = Events()
        controller.setControllerListener(events)
        val container = controller.adWebViewContainer as FrameLayout
        val webView = container.getChildAt(0) as DefaultAdWebView
        // The size passes through as layout parameters, so the 250-pixel height holds while the
        // width is MATCH_PARENT.
        assertEquals(250, webView.layoutParams.height)

        controller.fillContent("<div id=\"ad\">Ad</div>")
        val html = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(html.endsWith("<div id=\"ad\">Ad</div>"))
        // The bridge is followed directly by the call that MraidEnvScript returns.
        assertTrue(html.contains("function setMRAIDEnv(env){window.MRAID_ENV=env;}setMRAIDEnv({'version':'3.0'"))
        val client = shadowOf(webView).webViewClient
        client.onPageFinished(webView, "about:blank")

        controller.fillContent(" https://ads.example/creative ")
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("<iframe src=\"https://ads.example/creative\""))
        // After this main-frame error, the next onPageFinished adds nothing, so the list ends with
        // the error.
        client.onReceivedError(webView, mainFrameRequest(), object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        })
        client.onPageFinished(webView, "about:blank")
        assertEquals(listOf("loaded", "error FAILED_TO_LOAD"), events.events)

        // An open command opens its URL through the click handler.
        tap(webView)
        assertTrue(client.shouldOverrideUrlLoading(webView, "mraid://open?url=https%3A%2F%2Fexample.com%2Fland"))
        // The encoded url parameter arrives decoded as the started activity's data.
        assertEquals("https://example.com/land", shadowOf(context).nextStartedActivity.dataString)
        assertEquals("clicked", events.events.last())

        // Giving the container a parent lets the test show that destroy detaches it.
        FrameLayout(context).addView(container)
        controller.destroy()
        assertNull(container.parent)
        assertEquals(0, container.childCount)
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun defaultAdWebViewKeepsDataUrlsAndPassesCommandsAndClicksOnlyAfterATap() {
        val view = DefaultAdWebView(context, AdWebViewRenderingOptions())
        val events = Events()
        view.adWebViewListener = events
        val client = shadowOf(view as WebView).webViewClient

        // A data URL is left for the view to load itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "data:text/html,<p>ad</p>"))

        // Commands that act for the user need a tap, which they use up; others never do.
        assertTrue(view.shouldOverrideUrlLoading("mraid://expand"))
        assertTrue(view.shouldOverrideUrlLoading("mraid://close"))
        tap(view)
        assertTrue(view.shouldOverrideUrlLoading("mraid://playVideo?uri=x"))
        assertTrue(view.shouldOverrideUrlLoading("mraid://resize"))
        assertEquals(listOf("command close", "command playVideo"), events.events)

        // Any other URL stays out of the view and opens through the click handler after a tap.
        events.events.clear()
        // Before a tap, the link is kept out of the view and nothing is started. After one, it
        // opens as an ACTION_VIEW intent and is reported as a click.
        assertTrue(view.shouldOverrideUrlLoading("https://example.com/landing"))
        assertNull(shadowOf(context).nextStartedActivity)
        tap(view)
        assertTrue(view.shouldOverrideUrlLoading("https://example.com/landing"))
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.com/landing", intent.action to intent.dataString)
        assertEquals(listOf("clicked"), events.events)
    }
}
