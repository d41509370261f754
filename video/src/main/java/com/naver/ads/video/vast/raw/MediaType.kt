/*
 * Media dimensionality kinds, each paired with a short code used for parsing.
 */
package com.naver.ads.video.vast.raw

enum class MediaType(val code: String) {
    MEDIA_TYPE_2D("2d"),
    MEDIA_TYPE_3D("3d"),
    MEDIA_TYPE_360("360"),
    MEDIA_TYPE_ETC("etc");

    companion object {
        @JvmStatic
        fun parse(code: String?): MediaType? {
            // Matches on the code, not the enum name, ignoring case; for example "3D" gives
            // MEDIA_TYPE_3D, and an unknown code gives null.
            return values().firstOrNull { it.code.equals(code, true) }
        }
    }
}
