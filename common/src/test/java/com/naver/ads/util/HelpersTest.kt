/*
 * Robolectric tests for the small util helpers. They cover string encoding, padding and boolean
 * parsing, UTC and offset date formatting, and RGBA color parsing with alpha. They also cover the
 * measure and view-tree helpers, text line breaking, and the rules of Once, SynchronizedBundle,
 * CollectionUtils and ExceptionUtils.
 */
package com.naver.ads.util

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.view.View
import android.widget.FrameLayout
import com.naver.ads.util.ColorUtils.parseRGBAColor
import com.naver.ads.util.ColorUtils.setAlphaComponent
import com.naver.ads.util.StringUtils.lpad
import com.naver.ads.util.StringUtils.repeat
import com.naver.ads.util.StringUtils.rpad
import com.naver.ads.util.StringUtils.toTrueOrFalseBoolean
import com.naver.ads.util.TextViewUtils.getTextLines
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.IOException
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun stringsEncodeDecodePadAndTrim() {
        // Form encoding turns a space into '+', percent-escapes & and =, and writes non-ASCII text
        // as UTF-8 escapes.
        assertEquals("a+b%26c%3D%ED%95%9C", StringUtils.encode("a b&c=한"))
        assertEquals("a b&c=한", StringUtils.decode("a+b%26c%3D%ED%95%9C"))
        // A malformed escape or an unknown charset gives an empty string instead of an exception.
        assertEquals("", StringUtils.decode("%zz"))
        assertEquals("", StringUtils.encode("x", "no-such-charset"))
        assertEquals("007", "7".lpad(3, '0'))
        assertEquals("ab--", "ab".rpad(4, '-'))
        // Padding never cuts: a 4-character string padded to 3 comes back unchanged.
        assertEquals("1234", "1234".lpad(3, '0'))
        assertEquals("", 'x'.repeat(0))
        // A count of 0 gives "", while a negative count throws IllegalArgumentException.
        assertEquals(IllegalArgumentException::class.java, runCatching { 'x'.repeat(-1) }.exceptionOrNull()?.javaClass)
        assertEquals("a b", StringUtils.safeTrim("  a b \n"))
        assertNull(StringUtils.safeTrim(null))
        // Only "true" in any case and "1" read as true, so "yes" is false.
        assertEquals(listOf(true, false, true, false, false), listOf("TRUE", "false", "1", "0", "yes").map { it.toTrueOrFalseBoolean() })
    }

    @Test
    fun calendarFormatsUtcAndOffsets() {
        val date = Date(1_700_000_000_123L)
        // The default zone prints as Z, and milliseconds appear only when the second argument is
        // true.
        assertEquals("2023-11-14T22:13:20Z", CalendarUtils.format(date))
        assertEquals("2023-11-14T22:13:20.123Z", CalendarUtils.format(date, true))
        // +05:30 moves 22:13:20 to 03:43:20 of the next day, and -03:00 gives 19:13:20.
        assertEquals("2023-11-15T03:43:20+05:30", CalendarUtils.format(date, false, TimeZone.getTimeZone("GMT+05:30")))
        assertEquals("2023-11-14T19:13:20.123-03:00", CalendarUtils.format(date, true, TimeZone.getTimeZone("GMT-03:00")))
    }

    @Test
    fun colorsParseRgbaAndSetAlpha() {
        // #RRGGBB is opaque, and #RRGGBBAA puts the alpha last, so 0x44 becomes the alpha here.
        assertEquals(Color.rgb(0x11, 0x22, 0x33), "#112233".parseRGBAColor())
        assertEquals(Color.argb(0x44, 0x11, 0x22, 0x33), "#11223344".parseRGBAColor())
        // Nine digits or an empty string are rejected.
        listOf("112233445", "").forEach {
            assertEquals(IllegalArgumentException::class.java, runCatching { it.parseRGBAColor() }.exceptionOrNull()?.javaClass)
        }
        // An alpha fraction of 0.5 of 255 gives 128, and a fraction above 1 such as 1.5 fails.
        assertEquals(Color.argb(128, 255, 0, 0), Color.RED.setAlphaComponent(0.5f))
        assertTrue(runCatching { Color.RED.setAlphaComponent(1.5f) }.isFailure)
    }

    @Test
    fun measureAndViewHelpers() {
        val child = View(context)
        MeasureUtils.measureExactly(child, 40, 30)
        assertEquals(40 to 30, child.measuredWidth to child.measuredHeight)
        child.visibility = View.GONE
        MeasureUtils.measureAtMost(child, 40, 30)
        // A GONE child measures 0×0 whatever limits it is given.
        assertEquals(0 to 0, child.measuredWidth to child.measuredHeight)

        // A view outside an Activity falls back to its own root.
        val root = FrameLayout(context).apply { addView(child) }
        // Without an Activity, the topmost view and the parent are both the FrameLayout root.
        assertSame(root, ViewUtils.getTopmostView(child))
        assertSame(root, ViewUtils.getParent(child))
        ViewUtils.removeFromParent(child)
        assertNull(child.parent)

        // In an Activity the content frame is the topmost view.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val inActivity = View(activity).also(activity::setContentView)
        assertSame(activity.findViewById(android.R.id.content), ViewUtils.getTopmostView(inActivity))

        var preDraws = 0
        // The listener fires once although pre-draw is dispatched twice, so it is gone after its
        // first call.
        ViewUtils.addOnPreDrawListener(root) { preDraws++ }
        root.viewTreeObserver.dispatchOnPreDraw()
        root.viewTreeObserver.dispatchOnPreDraw()
        assertEquals(1, preDraws)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun textLinesBreakAtTheWidth() {
        val paint = TextPaint()
        // The width is 1.5 times that of "aaaa ", so only one word fits per line.
        val params = TextViewUtils.TextMeasurementParams(textPaint = paint, width = (paint.measureText("aaaa ") * 1.5f).toInt())
        assertEquals(listOf("aaaa ", "aaaa"), params.getTextLines("aaaa aaaa").map { it.toString() })
        // Empty text still gives one empty line, not an empty list.
        assertEquals(listOf(""), params.getTextLines("").map { it.toString() })
    }

    @Test
    fun smallHelpersKeepTheirRules() {
        class Holder {
            var value: String? by Once()
        }
        val holder = Holder()
        // Once ignores null and then keeps the first real value, so "second" has no effect.
        holder.value = null
        holder.value = "first"
        holder.value = "second"
        assertEquals("first", holder.value)

        val bundle = SynchronizedBundle()
        bundle.putString("a", "1")
        // Getters fall back to the default when the key is missing or holds another type: "a"
        // holds a string, so getInteger gives 7.
        assertEquals("fallback", bundle.getString("missing", "fallback"))
        assertEquals(7, bundle.getInteger("a", 7))
        // reset replaces the whole content, so "a" is gone and only "b" remains.
        bundle.reset(Bundle().apply { putLong("b", 2L) })
        assertNull(bundle.getString("a"))
        assertEquals(2L, bundle.toBundle().getLong("b"))

        // Null, blank and empty entries are dropped, and order is kept.
        assertEquals(listOf("a", "b"), CollectionUtils.toNotBlankStringList(null, "a", " ", "", "b"))

        val cause = IOException("io")
        // Only a wrapper of the given class is unwrapped; any other exception comes back as it is,
        // even when it has a cause.
        assertSame(cause, ExceptionUtils.unwrapException(ExecutionException(cause), ExecutionException::class.java))
        val other = IllegalStateException(cause)
        assertSame(other, ExceptionUtils.unwrapException(other, ExecutionException::class.java))
    }
}
