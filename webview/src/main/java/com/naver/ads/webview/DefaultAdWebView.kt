/*
 * Ad web view that treats navigations as clicks or user-driven MRAID commands only after a single
 * tap. Touch events feed a gesture detector that sets a shared flag on tap-up, and
 * shouldOverrideUrlLoading reads and clears it, so a tap must come before the navigation it
 * allows. Data URLs load normally, mraid URLs go to the listener, and other URLs go to the click
 * handler.
 */
package com.naver.ads.webview

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.annotation.VisibleForTesting
import com.naver.ads.internal.webview.MraidCommand

@SuppressLint("ClickableViewAccessibility", "ViewConstructor")
class DefaultAdWebView(
    context: Context,
    renderingOptions: AdWebViewRenderingOptions
) : AdWebView(context, renderingOptions) {

    /**
     * Set on tap-up and cleared by the first user-action mraid command or non-mraid, non-data URL,
     * so one tap allows at most one such navigation.
     */
    private var singleTapDetected = false

    // Records single taps so that only user-initiated navigations are treated as clicks
    @VisibleForTesting
    internal val gestureListener: GestureDetector.OnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            singleTapDetected = true
            return super.onSingleTapUp(e)
        }
    }

    private val gestureDetector = GestureDetector(context, gestureListener).apply {
        setIsLongpressEnabled(false)
    }

    init {
        // Lets ad media play without a user gesture.
        settings.mediaPlaybackRequiresUserGesture = false

        setOnTouchListener { v, event -> handleTouch(v, event) }
    }

    private fun handleTouch(v: View, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                // When a gesture ends, ancestors may intercept touches again; returning false
                // leaves the event to the WebView's own handling.
                v.parent?.requestDisallowInterceptTouchEvent(false)
                return false
            }
        }
        return false
    }

    /**
     * Returns true to block every URL except data URLs, including a null URL.
     */
    override fun shouldOverrideUrlLoading(url: String?): Boolean {
        return url?.let { uriUrl ->
            val uri = Uri.parse(uriUrl)
            when (uri.scheme) {
                "data" -> {
                    return false
                }
                "mraid" -> {
                    return when {
                        // User-action commands are forwarded only after a tap; without one they
                        // are still blocked but dropped.
                        userActionCommands.contains(uri.host) -> {
                            if (singleTapDetected) {
                                singleTapDetected = false
                                adWebViewListener?.onAdCommanded(uri)
                                true
                            } else {
                                true
                            }
                        }
                        else -> {
                            adWebViewListener?.onAdCommanded(uri)
                            true
                        }
                    }
                }
            }

            if (singleTapDetected) {
                // onAdClicked fires only when handleClick reports success; untapped URLs are
                // blocked without a click.
                if (clickHandler.handleClick(context, 1, uriUrl)) {
                    adWebViewListener?.onAdClicked()
                }
            }
            singleTapDetected = false

            return true
        } ?: true
    }

    companion object {

        private val userActionCommands = setOf(
            MraidCommand.OPEN.value(),
            MraidCommand.EXPAND.value(),
            MraidCommand.RESIZE.value(),
            MraidCommand.PLAY_VIDEO.value()
        )
    }
}
