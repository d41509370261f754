/*
 * Describes a resolved ad once a choice is made: its linear bitrate and size, its non-linear size
 * and whether it is linear. The companion extensions work out aspect ratios from those sizes.
 */
package com.naver.ads.video.vast

interface SelectedAd : ResolvedAd {
    val linearBitrate: Int
    val linearWidth: Int
    val linearHeight: Int
    val nonLinearWidth: Int
    val nonLinearHeight: Int
    val isLinear: Boolean

    companion object {
        @JvmStatic
        val SelectedAd.linearAspectRatio: Float
            /**
             * Divides width by height as a Float, so 1280 by 720 gives about 1.78; a zero or
             * negative side returns -1f and never divides by zero.
             */
            inline get() = if (linearWidth > 0 && linearHeight > 0) {
                linearWidth.toFloat() / linearHeight
            } else {
                -1f
            }

        @JvmStatic
        val SelectedAd.nonLinearAspectRatio: Float
            /**
             * Uses the same rule for the non-linear size, so 300 by 0 returns -1f.
             */
            inline get() = if (nonLinearWidth > 0 && nonLinearHeight > 0) {
                nonLinearWidth.toFloat() / nonLinearHeight
            } else {
                -1f
            }
    }
}
