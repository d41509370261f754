/*
 * Holds one formatter, which Java calls as a static method.
 */
package com.naver.ads.util

object BooleanUtils {
    /** "1" for true, "0" for false, as VAST macros want them. */
    @JvmStatic
    fun toZeroOrOneString(value: Boolean): String = if (value) "1" else "0"
}
