/*
 * Checks that CtaTextView turns the %%GT_IMG%% placeholder into one CenteredImageSpan and leaves
 * text without it as a plain string. It also checks that the view draws a PaintDrawable background
 * unless the show_background attribute is false, and that placeholder text set from XML is spanned
 * after attachment.
 */
package com.naver.ads.ui

import android.app.Activity
import android.graphics.drawable.PaintDrawable
import android.os.Looper
import android.text.Spanned
import com.naver.ads.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CtaTextViewTest {
    @Test
    fun theArrowStandsWhereTheTextSaysAndTheBackgroundFollowsItsAttribute() {
        val context = RuntimeEnvironment.getApplication()
        val view = CtaTextView(context)
        assertTrue(view.background is PaintDrawable)

        view.text = "Learn more %%GT_IMG%%"
        val spans = (view.text as Spanned).getSpans(0, view.text.length, CenteredImageSpan::class.java)
        assertEquals(1, spans.size)
        // "Learn more " is 11 characters and the placeholder is 10, so the span covers exactly 11
        // to 21.
        assertEquals(11 to 21, (view.text as Spanned).let { it.getSpanStart(spans[0]) to it.getSpanEnd(spans[0]) })

        view.text = "No arrow"
        // Without the placeholder, the text stays an unspanned String.
        assertTrue(view.text !is Spanned)

        val plain = CtaTextView(
            context,
            Robolectric.buildAttributeSet().addAttribute(R.attr.naver__ads__show_background, "false")
                .addAttribute(android.R.attr.text, "Go %%GT_IMG%%").build(),
        )
        assertNull(plain.background)
        // Text from the layout gets its arrow once the view is attached.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(plain)
        // Runs the work posted to the main looper so attach-time handling is done before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, (plain.text as Spanned).getSpans(0, plain.text.length, CenteredImageSpan::class.java).size)
    }
}
