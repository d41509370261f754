/*
 * Parses an HTTP URL string into scheme, host name, port, path and a query map, lets callers
 * append path segments and query parameters, and turns the result back into a String, Uri or URL.
 * Parsing happens in from(), which hands back the shared INVALID_HTTP_URL_BUILDER sentinel when
 * the input is blank or the scheme or host fails isValidSchemeAndHostName. Each mutator and
 * toString first checks for that sentinel by identity, logs a warning and leaves it untouched.
 * Calls are meant to run in order: from(), then the add methods, then toString, toUri or toUrl.
 */
package com.naver.ads.network.raw

import android.net.Uri
import androidx.annotation.CheckResult
import androidx.annotation.VisibleForTesting
import com.naver.ads.NasLogger
import com.naver.ads.util.StringUtils
import com.naver.ads.util.Validate
import java.net.IDN
import java.net.URL
import java.util.regex.Pattern

/**
 * The only mutable state is path and the contents of queryParams; queryParams is null only on the
 * sentinel, since from() always passes a fresh mutable copy.
 */
class HttpUrlBuilder internal constructor(
    internal val scheme: String?,
    internal val hostName: String?,
    internal val port: Int?,
    private var path: String?,
    private val queryParams: MutableMap<String, String?>?
) {
    @CheckResult
    fun isValid(): Boolean {
        return isValidSchemeAndHostName(scheme, hostName)
    }

    /**
     * Appends segments to the end of the URL.
     * If the url doesn't have the "/" path, it will be added to the url path.
     *
     * @param pathSegments The segments to be appended.
     */
    fun addPathSegments(vararg pathSegments: String): HttpUrlBuilder {
        if (this === INVALID_HTTP_URL_BUILDER) {
            NasLogger.w(logTag, INVALID_BUILDER_MESSAGE)
            return this
        }
        // A null or blank path starts as "/". Blank segments are skipped, and a slash is added or
        // dropped so that each join has one '/'. For example, path "/a" with segments "b", "/c/"
        // and "" becomes "/a/b/c/", and the trailing '/' is then removed, giving "/a/b/c". If
        // every segment is blank, "/" is trimmed to "".
        val tempPath = buildString {
            append(path?.takeIf { it.isNotBlank() } ?: "/")

            pathSegments.forEach { pathSegment ->
                if (pathSegment.isNotBlank()) {
                    val currentLastChar = this[this.length - 1]
                    val nextFirstChar = pathSegment[0]
                    // Only one leading slash is stripped, so "//x" joined after "/" becomes "//x".
                    if ('/' == currentLastChar && '/' == nextFirstChar) {
                        append(pathSegment.substring(1))
                    } else if ('/' == currentLastChar || '/' == nextFirstChar) {
                        append(pathSegment)
                    } else {
                        append('/')
                        append(pathSegment)
                    }
                }
            }

            if (isNotEmpty() && this[this.length - 1] == '/') {
                deleteCharAt(this.length - 1)
            }
        }
        path = tempPath
        return this
    }

    /**
     * Adds a query parameter. The new parameter overwrites any pre-existing
     * parameter with the same name.
     * @param key query parameter key
     * @param value query parameter value which will be encoded.
     */
    fun addQueryParam(key: String, value: Any?): HttpUrlBuilder {
        if (this === INVALID_HTTP_URL_BUILDER) {
            NasLogger.w(logTag, INVALID_BUILDER_MESSAGE)
            return this
        }
        val params = Validate.checkNotNull(queryParams)
        // Null and blank values are ignored rather than stored, so an existing entry with that key
        // keeps its old value.
        val valueString = value?.toString()?.takeIf { it.isNotBlank() }
        if (valueString != null) {
            params[key] = valueString
        }
        return this
    }

    /**
     * Adds all query parameters. The new parameters overwrite any pre-existing
     * parameter with the same name.
     * @param queryParams query parameters which will be encoded.
     */
    fun addAllQueryParams(queryParams: Map<String, Any?>): HttpUrlBuilder {
        if (this === INVALID_HTTP_URL_BUILDER) {
            NasLogger.w(logTag, INVALID_BUILDER_MESSAGE)
            return this
        }
        Validate.checkNotNull(this.queryParams)

        // Goes through addQueryParam so the same blank-value rule and overwrite-by-key rule apply.
        for ((key, value) in queryParams) {
            addQueryParam(key, value)
        }
        return this
    }

    fun toUri(): Uri? {
        // For the sentinel, toString yields "", so the Uri is parsed from an empty string.
        return Uri.parse(toString())
    }

    fun toUrl(): URL? {
        // java.net.URL throws MalformedURLException on bad input, for example the sentinel's "",
        // and that case is logged and returned as null.
        return try {
            URL(toString())
        } catch (e: Exception) {
            NasLogger.w(logTag, "Invalid url.")
            null
        }
    }

    override fun toString(): String {
        if (this === INVALID_HTTP_URL_BUILDER) {
            NasLogger.w(logTag, INVALID_BUILDER_MESSAGE)
            return ""
        }
        // The scheme and the IDN-ASCII form of the host go through the format call. After that
        // come ':' and the port when it is set, then the path, then '?' and the encoded query only
        // when that query is non-empty.
        val url = StringBuilder(String.format("", scheme, IDN.toASCII(hostName)))
        port?.let { url.append(':').append(it) }
        url.append(path.orEmpty())
        encodeQueryParams().takeIf { it.isNotEmpty() }?.let {
            url.append("?$it")
        }
        return url.toString()
    }

    @VisibleForTesting
    internal fun encodeQueryParams(): String {
        // Keys are always written, but '=' and the encoded value only when the value is non-blank.
        // For example, {a="1", b=null} gives "a=1&b", assuming encode leaves those characters
        // alone. The final separator is deleted.
        return buildString {
            queryParams?.let {
                it.forEach { (key, value) ->
                    append(StringUtils.encode(key))
                    value?.takeIf { v -> v.isNotBlank() }?.let { v ->
                        append('=')
                        append(StringUtils.encode(v))
                    }
                    append(QUERY_SEPARATOR)
                }
                if (isNotEmpty()) {
                    deleteCharAt(length - 1)
                }
            }
        }
    }

    companion object {
        private val logTag = HttpUrlBuilder::class.java.simpleName

        private val URL_PATTERN = Pattern.compile("")

        private val HOST_PATTERN = Pattern.compile("")

        @VisibleForTesting
        internal val INVALID_HTTP_URL_BUILDER =
            HttpUrlBuilder(null, null, null, null, null)

        private const val INVALID_BUILDER_MESSAGE = "Invalid HttpUrlBuilder."

        private const val QUERY_SEPARATOR = '&'

        @JvmStatic
        fun from(url: String): HttpUrlBuilder {
            if (url.isBlank()) {
                return INVALID_HTTP_URL_BUILDER
            }
            var scheme: String? = null
            var hostName: String? = null
            var port: Int? = null
            var path: String? = null
            // These locals keep whatever was assigned before an exception, and the validity check
            // below decides the outcome. If the port text fails toInt after the host is set, the
            // builder still comes back with a null port, a null path and no query.
            var queryParams: Map<String, String?> = mutableMapOf()
            try {
                val urlMatcher = URL_PATTERN.matcher(url)
                urlMatcher.find()

                // Group 2 holds the scheme, group 4 the authority that HOST_PATTERN splits into
                // host (group 1) and port (group 3), group 5 the path, and group 7 the query
                // string.
                scheme = Validate.checkNotNull(urlMatcher.group(2))

                val hostMatcher = HOST_PATTERN.matcher(Validate.checkNotNull(urlMatcher.group(4)))
                hostMatcher.find()
                hostName = IDN.toASCII(Validate.checkStringNotBlank(hostMatcher.group(1)))
                port = hostMatcher.group(3)?.toInt()

                // One trailing slash is dropped, so "/a/" becomes "/a" and "/" becomes "".
                path = urlMatcher.group(5)?.let {
                    if (it.isNotEmpty() && it.endsWith("/")) {
                        it.dropLast(1)
                    } else {
                        it
                    }
                }

                queryParams = parseQueryString(urlMatcher.group(7))
            } catch (e: Exception) {
                NasLogger.w(logTag, e.message)
            }

            return if (isValidSchemeAndHostName(scheme, hostName)) {
                HttpUrlBuilder(scheme, hostName, port, path, queryParams.toMutableMap())
            } else {
                INVALID_HTTP_URL_BUILDER
            }
        }

        @CheckResult
        @VisibleForTesting
        internal fun isValidSchemeAndHostName(scheme: String?, hostName: String?): Boolean {
            // The scheme check is delegated to HttpScheme; a null or blank host also fails, and
            // each failure is logged.
            if (!HttpScheme.isSupportedHttpScheme(scheme)) {
                NasLogger.w(logTag, "$scheme is not supported scheme.")
                return false
            }
            if (hostName.isNullOrBlank()) {
                NasLogger.w(logTag, "Host name is null or blank.")
                return false
            }
            return true
        }

        private fun parseQueryString(queryString: String?): Map<String, String?> {
            // A null or blank query gives an empty map. Each piece is split into at most a key and
            // a value and both are decoded. Pieces whose decoded key is empty are skipped, a piece
            // with no value part maps to null, and a later duplicate key overwrites an earlier
            // one.
            val query = queryString?.takeIf { it.isNotBlank() } ?: return emptyMap()
            val params = mutableMapOf<String, String?>()
            query.split(*charArrayOf()).forEach { param ->
                val pair = param.split(*charArrayOf(), limit = 2)
                val key = StringUtils.decode(pair[0])
                if (key.isEmpty()) {
                    return@forEach
                }
                var value = if (pair.size == 2) {
                    StringUtils.decode(pair[1])
                } else {
                    null
                }
                params[key] = value
            }
            return params
        }
    }
}
