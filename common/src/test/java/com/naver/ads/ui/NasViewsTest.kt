/*
 * Robolectric tests for the Nas* views. They cover aspect-ratio measuring in each resize mode and
 * its listener, corner clipping with a border drawn over it, and break-all text. Views are either
 * measured directly with exact specs or laid out inside an Activity, and pixels are read back from
 * a bitmap the view draws into.
 */
package com.naver.ads.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import com.naver.ads.common.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class NasViewsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Wraps raw sizes and modes into MeasureSpecs, so each test states a width/mode pair and a
     * height/mode pair.
     */
    private fun View.measure(width: Int, widthMode: Int, height: Int, heightMode: Int) {
        measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode))
    }

    @Test
    fun attributesSetTheAspectRatioAndResizeModeAndTheListenerHearsOfIt() {
        // Sets attributes the way XML would. The ratio is width over height, as the 200×100 result
        // shows, and fixed_width keeps the given width.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.naver__ads__aspect_ratio, "2.0")
            .addAttribute(R.attr.naver__ads__resize_mode, "fixed_width")
            .build()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = NasFrameLayout(activity, attrs)
        val updates = mutableListOf<Triple<Float, Float, Boolean>>()
        layout.setAspectRatioListener(object : AspectRatioDecorator.AspectRatioListener {
            override fun onAspectRatioUpdated(targetAspectRatio: Float, naturalAspectRatio: Float, aspectRatioMismatch: Boolean) {
                updates.add(Triple(targetAspectRatio, naturalAspectRatio, aspectRatioMismatch))
            }
        })

        // The parent offers 200×400, and idling the main looper lets the layout pass run before
        // anything is asserted.
        activity.setContentView(FrameLayout(activity).apply { addView(layout, FrameLayout.LayoutParams(200, 400)) })
        shadowOf(Looper.getMainLooper()).idle()
        // With the width fixed at 200 and a ratio of 2, the height becomes 200 / 2 = 100.
        assertEquals(200 to 100, layout.measuredWidth to layout.measuredHeight)
        // The listener hears once: target 2, natural 200 / 400 = 0.5, and a mismatch between them.
        assertEquals(listOf(Triple(2f, 0.5f, true)), updates)

        // Within the 1% tolerance nothing is corrected.
        layout.measure(201, MeasureSpec.EXACTLY, 100, MeasureSpec.EXACTLY)
        // 201 / 100 = 2.01 is only 0.5% off 2, so the exact specs are kept as given.
        assertEquals(201 to 100, layout.measuredWidth to layout.measuredHeight)
    }

    @Test
    fun settersResizeByMode() {
        val image = NasImageView(context).apply { setAspectRatio(1f) }
        image.measure(300, MeasureSpec.EXACTLY, 100, MeasureSpec.EXACTLY)
        // Under the default mode, a 300×100 box with ratio 1 shrinks its longer side and ends at
        // 100×100.
        assertEquals(100 to 100, image.measuredWidth to image.measuredHeight)

        image.setResizeMode(AspectRatioDecorator.ResizeMode.ZOOM)
        image.measure(300, MeasureSpec.EXACTLY, 100, MeasureSpec.EXACTLY)
        // ZOOM grows the short side instead, so the height follows the width to 300.
        assertEquals(300 to 300, image.measuredWidth to image.measuredHeight)

        image.setResizeMode(AspectRatioDecorator.ResizeMode.FIXED_HEIGHT)
        image.measure(300, MeasureSpec.EXACTLY, 100, MeasureSpec.EXACTLY)
        // FIXED_HEIGHT keeps the height of 100 and derives the width as 100 × 1.
        assertEquals(100 to 100, image.measuredWidth to image.measuredHeight)

        image.setResizeMode(AspectRatioDecorator.ResizeMode.FILL)
        image.measure(300, MeasureSpec.EXACTLY, 100, MeasureSpec.EXACTLY)
        // FILL ignores the ratio and keeps both specs as they are.
        assertEquals(300 to 100, image.measuredWidth to image.measuredHeight)
        // parse maps the attribute's integer 4 to FILL and gives null for 7, which names no mode.
        assertEquals(AspectRatioDecorator.ResizeMode.FILL, AspectRatioDecorator.ResizeMode.parse(4))
        assertEquals(null, AspectRatioDecorator.ResizeMode.parse(7))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cornersAreClippedAndTheBorderIsDrawnOnTop() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.naver__ads__corner_radius, "30px")
            .addAttribute(R.attr.naver__ads__corner_radius_top_right, "0px")
            .build()
        val view = NasTextView(context, attrs).apply {
            setBackgroundColor(Color.BLUE)
            setBorderColor(Color.RED)
            setBorderWidth(4f)
        }
        view.measure(100, MeasureSpec.EXACTLY, 100, MeasureSpec.EXACTLY)
        view.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))

        // (1,1) lies outside the 30px arc of the top-left corner, so it is clipped away.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1))
        assertEquals(Color.BLUE, bitmap.getPixel(50, 50))
        // The 4px border covers the top rows, so (50,1) is red over the blue background.
        assertEquals(Color.RED, bitmap.getPixel(50, 1))
        // The top-right corner has its own radius of 0, so it stays square.
        assertEquals(Color.RED, bitmap.getPixel(98, 1))
    }

    @Test
    fun breakAllBreaksBetweenCharactersButNotInsideSurrogatePairs() {
        val view = NasTextView(context)
        view.breakAll = true
        // breakAll puts U+200B zero-width spaces between characters, but the two halves of the
        // surrogate pair stay together as one unit.
        view.text = "ab\uD83D\uDE00c"

        assertEquals("a\u200Bb\u200B\uD83D\uDE00\u200Bc", view.text.toString())
        // contentDescription and originalText keep the text without the inserted spaces.
        assertEquals("ab\uD83D\uDE00c", view.contentDescription.toString())
        assertEquals("ab\uD83D\uDE00c", view.originalText.toString())

        view.breakAll = false
        // Turning breakAll off gives back the unbroken text.
        assertEquals("ab\uD83D\uDE00c", view.text.toString())

        // The XML attribute turns breakAll on too, so text set later is broken up.
        val fromXml = NasTextView(
            context,
            Robolectric.buildAttributeSet().addAttribute(R.attr.naver__ads__break_all, "true").build(),
        )
        fromXml.text = "xy"
        assertEquals("x\u200By", fromXml.text.toString())
    }
}
