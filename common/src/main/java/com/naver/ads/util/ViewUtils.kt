/*
 * Static helpers for detaching a view, running a task once before the next draw, and finding the
 * topmost content view. getTopmostView prefers the Activity window's content view, reached through
 * the view's context, over the content view or root of the view's own tree.
 */
package com.naver.ads.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import com.naver.ads.NasLogger
import kotlin.jvm.JvmStatic

object ViewUtils {

    private val LOG_TAG = ViewUtils::class.java.simpleName

    @JvmStatic
    fun getParent(view: View): ViewGroup? {
        return view.parent as? ViewGroup
    }

    @JvmStatic
    fun removeFromParent(view: View) {
        getParent(view)?.removeView(view)
    }

    @JvmStatic
    fun addOnPreDrawListener(view: View, runnable: Runnable) {
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Unregistering first makes the runnable run only on the first pre-draw pass;
                // returning true lets that draw proceed.
                view.viewTreeObserver.removeOnPreDrawListener(this)
                runnable.run()
                return true
            }
        })
    }

    @JvmStatic
    fun getTopmostView(view: View?): View? {
        val topmostViewForContext = view?.context?.let { getRootViewOrNull(it) }
        val topmostViewForView = view?.let { getRootViewOrNull(it) }
        // The view's tree is used only when the context is not an Activity.
        return topmostViewForContext ?: topmostViewForView
    }

    private fun getRootViewOrNull(view: View): View? {
        if (!ViewCompat.isAttachedToWindow(view)) {
            NasLogger.w(
                LOG_TAG,
                "Attempting to call View#getRootView() on an unattached View."
            )
        }

        // Falls back to the root view itself when its tree has no android.R.id.content view.
        return view.rootView?.findViewById<View>(android.R.id.content) ?: view.rootView
    }

    private fun getRootViewOrNull(context: Context): View? {
        // Any non-Activity context, including wrappers around one, yields null.
        return (context as? Activity)?.window?.decorView?.findViewById<View>(android.R.id.content)
    }
}
