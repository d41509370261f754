package com.naver.ads.network.raw

import android.os.Parcelable
import com.naver.ads.inspector.JSONObjectSerializable
import com.naver.ads.inspector.MapSerializable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject
import java.util.Locale

/**
 * An equivalent collection of HTTP request headers.
 *
 * @property headers A mapper of [HttpHeader], each header's name is case-insensitive.
 */
@Parcelize
data class HttpHeaders(
    val headers: MutableMap<String, HttpHeader> = mutableMapOf(),
) : Parcelable, Iterable<HttpHeader>, MapSerializable<String>, JSONObjectSerializable {

    /**
     * Keys are lowercased names. If names repeat in any case, the last header wins and earlier
     * values are dropped, not merged.
     */
    constructor(headers: Iterable<HttpHeader>) : this(headers.associateBy { it.name.lowercase(Locale.ROOT) }.toMutableMap())

    /**
     * Counts distinct names, ignoring case.
     */
    val size: Int
        get() = headers.size

    /**
     * This replaces any header with the same name, ignoring case, but keeps the given spelling in
     * HttpHeader.name. It returns this instance for chaining.
     */
    fun put(name: String, value: String?): HttpHeaders = this.also {
        headers[normalizeName(name)] = HttpHeader(name, value)
    }

    fun put(pair: Pair<String, String>): HttpHeaders = this.also {
        val (name, value) = pair
        headers[normalizeName(name)] = HttpHeader(name, value)
    }

    /**
     * Removes the header corresponding to the specified [name].
     *
     * @return the previous value associated with the header, or null if there was no header associated with the name.
     */
    fun remove(name: String): HttpHeader? = headers.remove(normalizeName(name))

    /**
     * Gets the value corresponding to the name.
     * It returns `null` if no value corresponding to name exists.
     */
    operator fun get(name: String): HttpHeader? = headers[normalizeName(name)]

    fun getValue(name: String): String? =
        get(name)?.value

    fun getValues(name: String): List<String>? {
        return get(name)?.values
    }

    /**
     * Creates map of properties
     *
     * @return a new map of [String] to [String].
     */
    override fun toMap(): Map<String, String> = this.mapNotNull { header ->
        header.value?.let { header.name to it }
    }.toMap()

    override fun iterator(): Iterator<HttpHeader> = headers.values.iterator()

    override fun toString(): String = headers.values.joinToString(", ") {
        "${it.name}=${it.value}"
    }

    /**
     * Any failure while building yields an empty JSONObject instead of throwing.
     */
    override fun toJSONObject(): JSONObject = kotlin.runCatching {
        JSONObject().also {
            // Names are lowercased again, so JSON keys are normalized, unlike toMap keys. Headers
            // with a null value are skipped by toMap.
            toMap().forEach { (key, value) -> it.put(normalizeName(key), value) }
        }
    }.getOrDefault(JSONObject())

    companion object {

        const val CACHE_CONTROL = "Cache-Control"
        const val CONTENT_LENGTH = "Content-Length"
        const val CONTENT_TYPE = "Content-Type"
        const val CONTENT_ENCODING = "Content-Encoding"
        const val ACCEPT = "Accept"
        const val ACCEPT_CHARSET = "Accept-Charset"
        const val ACCEPT_ENCODING = "Accept-Encoding"
        const val ACCEPT_LANGUAGE = "Accept-Language"
        const val ACCESS_CONTROL_REQUEST_HEADERS = "Access-Control-Request-Headers"
        const val ACCESS_CONTROL_REQUEST_METHOD = "Access-Control-Request-Method"
        const val AUTHORIZATION = "Authorization"
        const val CONNECTION = "Connection"
        const val COOKIE = "Cookie"
        const val USER_AGENT = "User-Agent"

        const val ACCEPT_RANGES = "Accept-Ranges"
        const val ACCESS_CONTROL_ALLOW_HEADERS = "Access-Control-Allow-Headers"
        const val ACCESS_CONTROL_ALLOW_METHODS = "Access-Control-Allow-Methods"
        const val ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin"
    }

    /**
     * Locale.ROOT avoids locale-specific case rules such as the Turkish dotless i.
     */
    fun normalizeName(name: String) = name.lowercase(Locale.ROOT)
}
