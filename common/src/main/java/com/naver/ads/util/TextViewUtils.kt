/*
 * Works out how a piece of text would wrap under a TextView's layout settings, returning either
 * the StaticLayout, its lines as text slices, or its line count. The TextView variants first copy
 * the view's settings into a TextMeasurementParams snapshot, and the snapshot variants use one
 * directly. Both paths end in the private getStaticLayout, which feeds every setting the running
 * SDK supports into a new StaticLayout. No state is kept between calls, so every public call
 * builds and measures a fresh layout.
 */
package com.naver.ads.util

import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextPaint
import android.widget.TextView
import kotlin.jvm.JvmStatic

/**
 * Measures how text would wrap with a given TextView's settings, either from the view itself or
 * from a detached TextMeasurementParams snapshot.
 */
object TextViewUtils {

    /**
     * The view's settings are read at call time, so its width is whatever the view currently has,
     * and that is 0 before the view has been laid out.
     */
    @JvmStatic
    fun TextView.getStaticLayout(
        s: CharSequence? = null
    ): StaticLayout {
        // A null argument measures the view's current text.
        val targetText = s ?: this.text
        return getStaticLayout(targetText, this.toTextMeasurementParams())
    }

    /**
     * Text is required here because a detached snapshot has no text of its own to fall back on.
     */
    @JvmStatic
    fun TextMeasurementParams.getStaticLayout(
        s: CharSequence
    ): StaticLayout {
        return getStaticLayout(s, this)
    }

    @JvmStatic
    fun TextView.getTextLines(
        s: CharSequence? = null
    ): List<CharSequence> {
        // Each entry is the slice of text that one line of the layout holds, in order from the
        // first line to the last.
        return this.getStaticLayout(s).getTextLines()
    }

    @JvmStatic
    fun TextMeasurementParams.getTextLines(
        s: CharSequence
    ): List<CharSequence> {
        return this.getStaticLayout(s).getTextLines()
    }

    @JvmStatic
    fun TextView.getTextLineCount(
        s: CharSequence? = null
    ): Int {
        // Counts wrapped lines as well as lines started by explicit newlines, so "a\nb" that fits
        // the width still gives 2.
        return this.getStaticLayout(s).lineCount
    }

    @JvmStatic
    fun TextMeasurementParams.getTextLineCount(
        s: CharSequence
    ): Int {
        return this.getStaticLayout(s).lineCount
    }

    /**
     * Each setting is read only on an SDK level where its TextView getter exists, so this runs on
     * any supported version.
     */
    @JvmStatic
    fun TextView.toTextMeasurementParams(): TextMeasurementParams {

        // These stay at 0/false/null on older SDKs, matching the TextMeasurementParams defaults.
        var breakStrategy: Int = 0
        var hyphenationFrequency: Int = 0
        var justificationMode: Int = 0
        var useFallbackLineSpacing: Boolean = false
        var textDirectionHeuristic: TextDirectionHeuristic? = null
        // On API 26, for example, the M and O blocks run and fill in break strategy, hyphenation
        // and justification, while fallback spacing and direction keep their defaults.
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.M) {
            breakStrategy = this.breakStrategy
            hyphenationFrequency = this.hyphenationFrequency
        }
        if (sdk >= Build.VERSION_CODES.O) {
            justificationMode = this.justificationMode
        }
        if (sdk >= Build.VERSION_CODES.P) {
            useFallbackLineSpacing = this.isFallbackLineSpacing
        }
        if (sdk >= Build.VERSION_CODES.Q) {
            textDirectionHeuristic = this.textDirectionHeuristic
        }
        // Paint and alignment come from the view's current Layout, falling back to a new TextPaint
        // and normal alignment when there is none yet. Width subtracts compound padding, which
        // covers drawables as well as padding, so a view 300 px wide with 20 px on each side gives
        // 260.
        return TextMeasurementParams(
            textPaint = this.layout?.paint ?: TextPaint(),
            alignment = this.layout?.alignment ?: Layout.Alignment.ALIGN_NORMAL,
            width = this.width - this.compoundPaddingLeft - this.compoundPaddingRight,
            lineSpacingExtra = this.lineSpacingExtra,
            lineSpacingMultiplier = this.lineSpacingMultiplier,
            includeFontPadding = this.includeFontPadding,
            breakStrategy = breakStrategy,
            hyphenationFrequency = hyphenationFrequency,
            justificationMode = justificationMode,
            useFallbackLineSpacing = useFallbackLineSpacing,
            textDirectionHeuristic = textDirectionHeuristic
        )
    }

    /**
     * Every public overload ends up here, so any setting added to TextMeasurementParams must also
     * be passed to both the builder path and the constructor path.
     */
    private fun getStaticLayout(
        text: CharSequence,
        textMeasurementParams: TextMeasurementParams
    ): StaticLayout {
        val staticLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The builder is given the whole range from 0 to text.length, so the full text is laid
            // out.
            StaticLayout.Builder.obtain(
                text, 0, text.length,
                textMeasurementParams.textPaint,
                textMeasurementParams.width
            )
                .setAlignment(textMeasurementParams.alignment)
                .setLineSpacing(
                    textMeasurementParams.lineSpacingExtra,
                    textMeasurementParams.lineSpacingMultiplier
                )
                .setIncludePad(textMeasurementParams.includeFontPadding)
                .setBreakStrategy(textMeasurementParams.breakStrategy)
                .setHyphenationFrequency(textMeasurementParams.hyphenationFrequency).run {
                    // Each run block returns the builder, either with the setting applied or
                    // unchanged, which keeps the chain going when a setter does not exist on the
                    // running SDK.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        setJustificationMode(textMeasurementParams.justificationMode)
                    } else this
                }.run {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        setUseLineSpacingFromFallbacks(textMeasurementParams.useFallbackLineSpacing)
                    } else this
                }.run {
                    // A null heuristic is skipped so the builder keeps its own default direction.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        textMeasurementParams.textDirectionHeuristic != null
                    ) {
                        setTextDirection(textMeasurementParams.textDirectionHeuristic)
                    } else this
                }
                .build()
        } else {
            // Pre-M StaticLayout has no builder, so the break strategy
            // and hyphenation frequency are not applied.
            StaticLayout(
                text,
                textMeasurementParams.textPaint,
                textMeasurementParams.width,
                textMeasurementParams.alignment,
                textMeasurementParams.lineSpacingMultiplier,
                textMeasurementParams.lineSpacingExtra,
                textMeasurementParams.includeFontPadding
            )
        }

        return staticLayout
    }

    private fun StaticLayout.getTextLines(): List<CharSequence> {
        // The capacity of 10 is only a starting size; the list grows to hold any number of lines.
        val textLines = ArrayList<CharSequence>(10)
        // Line indices run from 0 to lineCount - 1, and the start and end offsets of neighbouring
        // lines meet, so joining all the slices gives back the whole text.
        for (line in 0 until lineCount) {
            val lineStart = getLineStart(line)
            val lineEnd = getLineEnd(line)
            // Each line runs up to the next line's start, so it keeps trailing spaces and any
            // newline. Empty text still yields one line, giving a single empty entry.
            val lineVal = this.text.subSequence(lineStart, lineEnd)
            textLines.add(lineVal)
        }
        return textLines
    }

    /**
     * Plain snapshot of the layout inputs, so text can be measured without a live TextView.
     */
    data class TextMeasurementParams(
        val textPaint: TextPaint = TextPaint(),
        val alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
        val width: Int = 0,
        val lineSpacingExtra: Float = 0.0F,
        val lineSpacingMultiplier: Float = 1.0F,
        val includeFontPadding: Boolean = true,
        val breakStrategy: Int = 0,
        val hyphenationFrequency: Int = 0,
        val justificationMode: Int = 0,
        val useFallbackLineSpacing: Boolean = false,
        val textDirectionHeuristic: TextDirectionHeuristic? = null
    )
}
