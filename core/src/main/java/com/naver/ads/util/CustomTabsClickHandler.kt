/*
 * Opens click-through URLs in a Custom Tab tied to a supported browser package. It tries each URL
 * in order and stops at the first one that launches. It uses the given context if that is an
 * Activity, otherwise the activity from SdkContextHolder. If the Custom Tabs library is missing,
 * there is no activity, no package is found, or every URL fails, it hands the whole list to
 * DefaultClickHandler and returns that handler's result.
 */
package com.naver.ads.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import com.naver.ads.NasLogger
import com.naver.ads.internal.SdkContextHolder

class CustomTabsClickHandler : ClickHandler {

    override fun handleClick(context: Context, vararg clickThroughs: String): Boolean {
        var activity: Activity? = context as? Activity
        if (activity == null) {
            activity = SdkContextHolder.currentActivity
        }

        if (!isAvailableCustomTabs) {
            NasLogger.e(logTag, "To use CustomTabsClickHandler, you need to add the `androidx.browser:browser` dependency.")
        } else if (activity != null) {
            // CustomTabsClient returns null when none of SUPPORTED_PACKAGES can serve Custom Tabs,
            // which sends control to the fallback below.
            val packageName = CustomTabsClient.getPackageName(activity, SUPPORTED_PACKAGES)
            if (packageName == null) {
                NasLogger.w(logTag, "Unable to find a supported Custom Tabs package name.")
            } else {
                clickThroughs.forEach { clickThrough ->
                    try {
                        val customTabsIntent = CustomTabsIntent.Builder().build()
                        customTabsIntent.intent.setPackage(packageName)
                        customTabsIntent.launchUrl(activity, Uri.parse(clickThrough))
                        // This non-local return exits handleClick with true and skips the
                        // fallback, while a failed launch only logs and moves on to the next URL.
                        return true
                    } catch (exception: Exception) {
                        NasLogger.w(logTag, exception.message)
                    }
                }
            }
        }

        // Falls back to the default handler when Custom Tabs cannot be used
        val handler = DefaultClickHandler()
        return handler.handleClick(context, *clickThroughs)
    }

    companion object {

        private val logTag = CustomTabsClickHandler::class.java.simpleName

        private const val CUSTOM_TABS_INTENT_CLASS_NAME = "androidx.browser.customtabs.CustomTabsIntent"
        private val SUPPORTED_PACKAGES = listOf("com.android.chrome")

        /**
         * Recomputed on each read by looking up the class, so a missing androidx.browser
         * dependency produces a log message instead of a crash.
         */
        @JvmStatic
        val isAvailableCustomTabs: Boolean
            get() = ReflectionUtils.isClassAvailable(CUSTOM_TABS_INTENT_CLASS_NAME)
    }
}
