/*
 * Checks RepeatableAction on the Robolectric main looper: a first run after the initial delay,
 * then one run each interval until stopped.
 */
package com.naver.ads.util

import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RepeatableActionTest {
    @Test
    fun runsRepeatedlyUntilStoppedAndDoesNotStackLoops() {
        var count = 0
        val action = RepeatableAction(Handler(Looper.getMainLooper()), 50, 100) { count++ }
        action.start()
        // A second start while running adds no loop; otherwise the count would double.
        action.start()
        val looper = shadowOf(Looper.getMainLooper())

        looper.idleFor(Duration.ofMillis(49))
        // At 49 ms the 50 ms delay has not yet passed.
        assertEquals(0, count)
        // Runs at 50, 150, 250 and 350 ms.
        looper.idleFor(Duration.ofMillis(301))
        assertEquals(4, count)

        action.stop()
        // After stop, a full second brings no further run.
        looper.idleFor(Duration.ofMillis(1000))
        assertEquals(4, count)
    }
}
