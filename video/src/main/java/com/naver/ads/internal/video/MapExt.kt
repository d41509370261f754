/*
 * Gives a string map's value for a key, or an empty string when absent.
 */
package com.naver.ads.internal.video

internal fun Map<String, String>.getOrEmptyString(key: String): String =
    this[key] ?: ""
