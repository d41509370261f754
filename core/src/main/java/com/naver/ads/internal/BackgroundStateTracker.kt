/*
 * Tracks whether the app counts as being in the background by combining a started-activity count
 * with a screen-on flag, and reports each change to registered callbacks. The activity start and
 * stop hooks and setScreenOn update their part of the state, then call updateBackgroundState,
 * which recomputes the state and notifies only on an actual transition. Callbacks sit in a
 * copy-on-write list, so they can be added or removed while a notification loop runs.
 */
package com.naver.ads.internal

import android.app.Activity
import com.naver.ads.visibility.BackgroundDetector
import java.util.concurrent.CopyOnWriteArrayList

internal object BackgroundStateTracker {
    private val callbacks = CopyOnWriteArrayList<BackgroundDetector.BackgroundStateChangeCallback>()
    private var foregroundStarted = false
    private var startedActivityCount = 0
    private var isBackground = false
    private var screenOn = true

    fun addCallback(callback: BackgroundDetector.BackgroundStateChangeCallback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: BackgroundDetector.BackgroundStateChangeCallback) {
        callbacks.remove(callback)
    }

    val instance get() = this

    fun isForeground(): Boolean = !isBackground

    fun isInBackground(): Boolean = isBackground

    fun onActivityStarted(activity: Activity) {
        startedActivityCount++
        if (!foregroundStarted && startedActivityCount == 1) {
            foregroundStarted = true
            updateBackgroundState()
        }
    }

    fun setScreenOn(screenOn: Boolean) {
        this.screenOn = screenOn
        updateBackgroundState()
    }

    fun onActivityStopped(activity: Activity) {
        if (startedActivityCount > 0) {
            startedActivityCount--
        }

        if (foregroundStarted && startedActivityCount == 0) {
            // A stop caused by a configuration change, such as a rotation, leaves the app in the
            // foreground while its activity is recreated.
            if (!activity.isChangingConfigurations) {
                foregroundStarted = false
                updateBackgroundState()
            }
        }
    }

    fun notifyCallbacks(isBackgroundNow: Boolean) {
        for (callback in callbacks) {
            callback.onBackgroundStateChanged(isBackgroundNow)
        }
    }

    fun updateBackgroundState() {
        // The app counts as background when the screen is off or no activity is started. For
        // example, a screen-off event while an activity is started still switches it to
        // background.
        val nowBackground = !(screenOn && foregroundStarted)
        if (nowBackground != isBackground) {
            isBackground = nowBackground
            notifyCallbacks(isBackground)
        }
    }
}
