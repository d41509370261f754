/*
 * Enumerates ad media kinds and maps strings to them by name.
 */
package com.naver.ads.video.vast.raw

enum class AdType {
    VIDEO,
    AUDIO,
    HYBRID;

    companion object {
        @JvmStatic
        fun parse(value: String?): AdType? {
            // Ignores case; a null or unmatched value yields null.
            return values().firstOrNull { it.name.equals(value, true) }
        }
    }
}
