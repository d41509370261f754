/*
 * Starts the SDK through its content provider with TestInitializer, then checks what it exposes.
 * The checks cover the initializer arguments, user agent, registered report options, and
 * advertising, application and device properties. They also cover the current activity and
 * lifecycle breadcrumbs. TestInitializer's companion fields are set first because the initializer
 * hands them to the SDK during start.
 */
package com.naver.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.naver.ads.inspector.lifecycleevent.FragmentLifecycleState
import com.naver.ads.deferred.Deferrer
import com.naver.ads.internal.IdentifierStore
import com.naver.ads.internal.NeloLogReporter
import com.naver.ads.internal.NeloOptionsRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NasStartTest {
    @Test
    fun sdkStartsThroughItsProviderAndGivesTheAppsDeviceAndUsersValues() {
        val context = RuntimeEnvironment.getApplication()
        // The user's Play services settings, as the stand-in keeps them.
        context.getSharedPreferences("com.google.android.gms.stand_in", Context.MODE_PRIVATE).edit()
            .putString("advertising_id", "ad-id-1").putBoolean("limit_ad_tracking", true).commit()
        val options = NeloReportOptions("token", "1.0", setOf("com.example"))
        TestInitializer.options = options
        TestInitializer.extras = Bundle().apply { putString("com.naver.ads.NAS_USER_ID", "from-extras") }
        // RESUMED is ignored for fragments, which the final assertion relies on.
        TestInitializer.ignoredStates = setOf(FragmentLifecycleState.RESUMED)

        // Before start, the cached advertising properties carry no advertiser id.
        assertNull(Nas.cachedAdvertisingProperties.advertiserId)
        TestInitializer.startSdk()

        // The !! fails the test if the SDK never called the initializer's create().
        val (createdContext, userId, eventHub) = TestInitializer.createdWith!!
        assertSame(context, createdContext)
        // The user id passed to create() is compared with the stored flag's value, not with a
        // literal.
        assertEquals(IdentifierStore.userIdFlag.value, userId)
        assertSame(NeloLogReporter.eventHub, eventHub)
        // Comes from TestInitializer's factory, so the expected value is "test-agent/" followed by
        // the package name.
        assertEquals("test-agent/${context.packageName}", Nas.getUserAgent())
        assertEquals(listOf(options), NeloOptionsRegistry.getRegisteredOptions())

        // Waits for the advertising lookup; the id and the limit flag come from the preferences
        // written above.
        val advertisingProperties = Deferrer.await(Nas.advertisingProperties)!!
        assertEquals("ad-id-1", advertisingProperties.advertiserId)
        assertTrue(advertisingProperties.isLimitAdTracking)
        assertNotNull(advertisingProperties.appSetId)
        // After the await, the cached copy equals the fetched properties.
        assertEquals(advertisingProperties, Nas.cachedAdvertisingProperties)

        assertEquals(context.packageName, Nas.getApplicationProperties().packageName)
        val deviceProperties = Nas.getDeviceProperties()
        assertEquals(context.resources.displayMetrics.widthPixels, deviceProperties.screenWidthInPixels)
        assertEquals(context.resources.configuration.locales[0], deviceProperties.locale)
        assertSame(deviceProperties, Nas.getCachedDeviceProperties())
        // No location permission is granted here, so getLocation gives null.
        assertNull(deviceProperties.location)
        assertFalse(deviceProperties.isDeviceRooted)

        // No activity has been resumed yet.
        assertNull(Nas.getCurrentActivity())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // setup() drives create, start and resume, after which the SDK tracks this activity.
        assertSame(activity, Nas.getCurrentActivity())

        // The crawlers leave breadcrumbs of activities and fragments, less the ignored states.
        val fragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragmentActivity.supportFragmentManager.beginTransaction().add(Fragment(), "ad").commitNow()
        // Idling the main looper delivers posted lifecycle callbacks before the breadcrumbs are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // Each crumb is flattened to "category state", for example "fragment.lifecycle created".
        val crumbs = NeloLogReporter.getEventSink().breadcrumbs().map { "${it.category} ${it.data["state"]}" }
        assertTrue(crumbs.containsAll(listOf("activity.lifecycle resumed", "fragment.lifecycle created", "fragment.lifecycle started")))
        // Absent because RESUMED was passed as an ignored fragment state.
        assertFalse(crumbs.contains("fragment.lifecycle resumed"))
    }
}
