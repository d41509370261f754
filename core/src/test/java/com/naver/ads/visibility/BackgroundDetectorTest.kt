/*
 * Checks that BackgroundDetector reports background when the only activity stops and foreground
 * when it restarts. It also checks that screen-off and screen-on broadcasts count as leaving and
 * returning, and that a removed callback hears nothing more.
 */
package com.naver.ads.visibility

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.naver.ads.TestInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundDetectorTest {
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun backgroundDetectorTellsItsCallbacksWhenTheAppLeavesAndComesBack() {
        TestInitializer.startSdk()
        val changes = mutableListOf<Boolean>()
        val callback = object : BackgroundDetector.BackgroundStateChangeCallback {
            override fun onBackgroundStateChanged(isBackground: Boolean) {
                changes.add(isBackground)
            }
        }
        BackgroundDetector.addCallback(callback)

        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertFalse(BackgroundDetector.isInBackground())
        controller.pause().stop()
        assertTrue(BackgroundDetector.isInBackground())
        controller.start().resume()
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // The broadcast is delivered on the main looper, so it must be idled before the next step.
        looper.idle()
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        looper.idle()
        BackgroundDetector.removeCallback(callback)
        // This stop comes after removeCallback, so it adds nothing. The four recorded changes are
        // stop, start, screen off and screen on.
        controller.pause().stop()

        assertEquals(listOf(true, false, true, false), changes)
    }
}
