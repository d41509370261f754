package com.naver.ads.util

import kotlin.jvm.JvmStatic

/**
 * In toTrueOrFalseBoolean, null, zero and negative values all give false.
 */
object NumberUtils {

    /**
     * Returns `true` if this nullable Integer is greater than `0`
     * otherwise `false`.
     */
    @JvmStatic
    fun Int?.toTrueOrFalseBoolean(): Boolean =
        this != null && this > 0
}
