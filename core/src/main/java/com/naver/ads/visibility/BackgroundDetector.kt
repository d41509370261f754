package com.naver.ads.visibility

import com.naver.ads.internal.BackgroundStateTracker

/**
 * Static entry points that forward to the shared BackgroundStateTracker instance, so Java callers
 * can use them directly.
 */
object BackgroundDetector {

    /**
     * Register a callback to be invoked whenever the foreground/background state changes.
     *
     * @param callback A [BackgroundStateChangeCallback] object.
     */
    @JvmStatic
    fun addCallback(callback: BackgroundStateChangeCallback) {
        BackgroundStateTracker.instance.addCallback(callback)
    }

    /**
     * Unregister a previously registered foreground/background state change callback.
     *
     * @param callback A [BackgroundStateChangeCallback] object.
     */
    @JvmStatic
    fun removeCallback(callback: BackgroundStateChangeCallback) {
        BackgroundStateTracker.instance.removeCallback(callback)
    }

    @JvmStatic
    fun isInBackground(): Boolean {
        return BackgroundStateTracker.instance.isInBackground()
    }

    interface BackgroundStateChangeCallback {
        /**
         * True after moving to the background, false after returning to the foreground.
         */
        fun onBackgroundStateChanged(isBackground: Boolean)
    }
}
