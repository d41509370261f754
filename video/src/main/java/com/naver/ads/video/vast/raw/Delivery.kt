/*
 * Delivery methods for media, parsed case-insensitively by name.
 */
package com.naver.ads.video.vast.raw

enum class Delivery {
    PROGRESSIVE,
    STREAMING;

    companion object {
        @JvmStatic
        fun parse(value: String?): Delivery? {
            // A null or unknown value yields null rather than a default.
            return values().firstOrNull { it.name.equals(value, true) }
        }
    }
}
