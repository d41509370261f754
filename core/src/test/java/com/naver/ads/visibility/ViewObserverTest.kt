/*
 * Attaches each kind of ViewObserver to a View that starts detached, then advances the main
 * looper's clock with idleFor to see when callbacks fire. It covers attachment, exposure ratio
 * changes, impressions after a ratio is held for a time, an impression built from an Int first
 * argument, and interest changes. It then checks that unobserve and disconnect silence the
 * observers.
 */
package com.naver.ads.visibility

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.naver.ads.TestInitializer
import com.naver.ads.visibility.ViewObserver.Companion.addAttachObserver
import com.naver.ads.visibility.ViewObserver.Companion.addExposureChangeObserver
import com.naver.ads.visibility.ViewObserver.Companion.addImpressionObserver
import com.naver.ads.visibility.ViewObserver.Companion.addInterestObserver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewObserverTest {
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun observersHearOfAttachExposureImpressionAndInterestUntilUnobserved() {
        TestInitializer.startSdk()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        val root = FrameLayout(activity).also(activity::setContentView)
        val events = mutableListOf<String>()
        val fulfilledTimes = mutableListOf<Set<Long>>()

        val attach = view.addAttachObserver { events.add("attach") }.apply { observe() }
        val exposure = view.addExposureChangeObserver { events.add("exposure ${it.intersectingRatio}") }.apply { observe() }
        // Needs a 0.5 ratio held for 200 ms and 400 ms. onFulfilled is expected once for each
        // duration, in order.
        val impression = view.addImpressionObserver(0.5, setOf(200L, 400L), object : ImpressionObserverCallback<DefaultViewObserverEntry> {
            override fun onObserved(observerEntry: DefaultViewObserverEntry) {
                events.add("impression")
            }

            override fun onFulfilled(fulfilled: Set<Long>) {
                fulfilledTimes.add(fulfilled)
            }
        }).apply { observe() }
        // The first argument is an Int rather than a ratio. This observer is expected to fire once
        // the 100 by 100 view is shown.
        val pixels = view.addImpressionObserver(5_000, 100L) { events.add("pixels") }.apply { observe() }
        val interest = view.addInterestObserver(0.5, 100L) { events.add("interest ${it.isIntersecting}") }.apply { observe() }
        var shortImpressions = 0
        val short = view.addImpressionObserver(0.5, 150L) { shortImpressions++ }.apply { observe() }

        // While the view is detached, no observer reports anything.
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(listOf<String>(), events)

        root.addView(view, FrameLayout.LayoutParams(100, 100))
        // Visible time counts from the first visible check, so two checks 100 ms apart later
        // 150 ms are reached.
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(1, shortImpressions)
        looper.idleFor(Duration.ofMillis(600))
        // distinct() removes repeated reports, so the check covers only which events occur and in
        // what order.
        assertEquals(
            listOf("attach", "exposure 0.0", "exposure 1.0", "pixels", "interest true", "impression"),
            events.distinct(),
        )
        assertEquals(listOf(setOf(200L), setOf(400L)), fulfilledTimes)

        events.clear()
        view.visibility = View.GONE
        looper.idleFor(Duration.ofMillis(300))
        // Hiding the view reports zero exposure and lost interest. The impression observers report
        // nothing.
        assertEquals(listOf("exposure 0.0", "interest false"), events)

        events.clear()
        // Both unobserve and disconnect are expected to stop reports when the view is shown again.
        exposure.unobserve()
        interest.disconnect()
        view.visibility = View.VISIBLE
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(listOf<String>(), events)
        listOf(attach, impression, pixels, short).forEach(ViewObserver::disconnect)
    }
}
