package com.naver.ads.util

import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange

import kotlin.jvm.JvmStatic

object ColorUtils {

    @ColorInt
    @JvmStatic
    fun String.parseRGBAColor(): Int {
        // Only #RRGGBB and #RRGGBBAA are accepted.
        if (firstOrNull() != '#' || (length != 7 && length != 9)) {
            throw IllegalArgumentException("Unknown color.")
        }
        var rgbColor: String = this
        // A 9-character value is read as #RRGGBBAA, so e.g. #11223344 becomes #44112233, since
        // Color.parseColor expects alpha first.
        if (length == 9) {
            // #RRGGBBAA -> #AARRGGBB
            rgbColor = "#" + substring(7) + substring(1, 7)
        }
        return Color.parseColor(rgbColor)
    }

    /**
     * @param alpha Alpha component 0...1
     * @return [0xAARRGGBB] would be between [0x00000000] and [0xffffffff]
     * @throws IllegalArgumentException if the alpha range is invalid
     */
    @JvmStatic
    @ColorInt
    fun @receiver:ColorInt Int.setAlphaComponent(
        @FloatRange(from = 0.0, to = 1.0) alpha: Float
    ): Int {
        require(!(alpha < 0 || alpha > 1)) { "alpha must be between 0 and 1." }
        // Maps 0..1 to 0..255 with rounding, e.g. 0.5 gives 128.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(this, (alpha * 255 + 0.5f).toInt())
    }
}
