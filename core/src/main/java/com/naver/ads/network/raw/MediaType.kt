/*
 * Holds MIME type strings and the charset parameter name as compile-time constants, so content
 * types can be written and compared without repeating string literals.
 */
package com.naver.ads.network.raw

object MediaType {
    const val CHARSET_PARAMETER = "charset"

    const val UTF_8 = "UTF-8"
    const val APPLICATION_TYPE = "application"
    const val IMAGE_TYPE = "image"
    const val TEXT_TYPE = "text"
    const val VIDEO_TYPE = "video"
    const val WILDCARD_TYPE = "*"

    const val APPLICATION_JSON = "application/json"
    /**
     * Built from the constants above, this evaluates to "application/json;charset=UTF-8", the JSON
     * type with a UTF-8 charset parameter.
     */
    const val APPLICATION_JSON_UTF_8 = "$APPLICATION_JSON;$CHARSET_PARAMETER=$UTF_8"

    const val APPLICATION_M3U8 = "application/x-mpegURL"

    const val APPLICATION_X_JAVASCRIPT = "application/x-javascript"
    const val APPLICATION_VND_APPLE_MPEGURL = "application/vnd.apple.mpegurl"

    const val IMAGE_JPG = "image/jpg"
    const val IMAGE_JPEG = "image/jpeg"
    const val IMAGE_PNG = "image/png"
    const val IMAGE_GIF = "image/gif"
    const val IMAGE_BMP = "image/bmp"

    const val TEXT_PLAIN = "text/plain"
    const val TEXT_HTML = "text/html"
    const val TEXT_JAVASCRIPT = "text/javascript"
    const val TEXT_XML = "text/xml"

    const val VIDEO_MP4 = "video/mp4"
}
