/*
 * Tests DefaultClickHandler and CustomTabsClickHandler against Robolectric's package manager.
 * browserTakes registers a fake activity whose filter takes VIEW intents for one scheme, and that
 * decides which URLs can open. Each test then reads the started intent back from a shadow context
 * or activity to check its data, extras, flags and package.
 */
package com.naver.ads.util

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.naver.ads.TestInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClickHandlerTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun browserTakes(scheme: String, packageName: String = "org.example.browser") {
        val component = ComponentName(packageName, "$packageName.Browser")
        // The component has to exist before a filter can be attached to it.
        shadowOf(context.packageManager).addActivityIfNotPresent(component)
        shadowOf(context.packageManager).addIntentFilterForActivity(
            component,
            IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            },
        )
    }

    @Test
    fun defaultHandlerOpensTheFirstUrlABrowserTakes() {
        // Makes startActivity fail when no activity resolves the intent, so a URL nobody takes
        // counts as not handled.
        shadowOf(context).checkActivities(true)
        browserTakes("https")

        // Nothing takes the market URL, so the handler moves on to the https one.
        assertTrue(DefaultClickHandler().handleClick(context, 0, "market://details?id=x", "https://example.com/landing"))
        val intent = shadowOf(context).nextStartedActivity
        assertEquals("https://example.com/landing", intent.dataString)
        assertEquals("nas", intent.getStringExtra("serviceCode"))
        // The intent is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // With only an unresolvable URL, handleClick returns false.
        assertFalse(DefaultClickHandler().handleClick(context, "market://details?id=x"))
    }

    @Test
    fun customTabsOpenInChromeWhereItOffersThemElseTheDefaultHandlerOpens() {
        TestInitializer.startSdk()
        browserTakes("https", "com.android.chrome")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // No Custom Tabs service: the plain browser intent.
        assertTrue(CustomTabsClickHandler().handleClick(context, "https://example.com/a"))
        // The fallback may be started from either the context or the activity, so the test accepts
        // both.
        val fallback = shadowOf(context).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        assertEquals("nas", fallback.getStringExtra("serviceCode"))

        // A service answering the Custom Tabs action makes the Chrome package look like it offers
        // tabs.
        val service = ComponentName("com.android.chrome", "com.android.chrome.CustomTabsService")
        shadowOf(context.packageManager).addServiceIfNotPresent(service)
        shadowOf(context.packageManager).addIntentFilterForService(
            service,
            IntentFilter("android.support.customtabs.action.CustomTabsService"),
        )
        // Any context: the SDK's current activity opens the tab.
        assertTrue(CustomTabsClickHandler().handleClick(context, "https://example.com/b"))
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals("com.android.chrome", tab.`package`)
        assertEquals("https://example.com/b", tab.dataString)
        // Unlike the plain browser intent, the tab intent carries no serviceCode.
        assertNull(tab.getStringExtra("serviceCode"))
    }
}
