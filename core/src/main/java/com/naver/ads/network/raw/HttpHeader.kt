package com.naver.ads.network.raw

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A header is a key-value pair of HTTP request headers.
 *
 * @property name is a case-insensitive key for HTTP headers.
 * @property value is a value for HTTP headers, multiple could be separated by comma.
 */
@Parcelize
data class HttpHeader(val name: String, var value: String?) : Parcelable {

    /**
     * Splits on commas without trimming, so "a, b" gives "a" and " b". It is null when no value is
     * set.
     */
    val values: List<String>?
        get() = value?.split(",")

    fun addValue(value: String?) {
        // A null value leaves the current value untouched.
        if (value == null) return
        this.value = if (this.value != null) {
            "${this.value},$value"
        } else value
    }
}
