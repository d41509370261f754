/*
 * Sends VAST tracking pings. The templates given to track or trackAll are filtered by length and
 * have their macros filled by resolveMacros. Each is then sent as a GET request with the SDK user
 * agent. resolveMacros merges the caller's macros with app and device values and substitutes them
 * through replaceMacros. It then uses extractPlaceholders to find leftover bracket names and fill
 * known ad-request keys. Failures at each stage are logged and swallowed rather than thrown.
 */
package com.naver.ads.internal.video

import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.naver.ads.Nas
import com.naver.ads.NasLogger
import com.naver.ads.deferred.Deferrer
import com.naver.ads.network.DefaultCaller
import com.naver.ads.network.raw.HttpHeaders
import com.naver.ads.network.raw.HttpMethod
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.ads.util.BooleanUtils
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object VastTrackingHelper {

    const val LOG_TAG = "VastCommon"
    /**
     * Bounds the scan loop in extractPlaceholders so a bracket-heavy template cannot iterate
     * without limit.
     */
    const val MAX_PLACEHOLDERS = 1000
    const val MAX_TEMPLATE_LENGTH = 50_000

    fun track(
        trackingUrlTemplate: String,
        macros: Map<String, String>,
    ) {
        trackAll(listOf(trackingUrlTemplate), macros)
    }

    fun trackAll(
        trackingUrlTemplates: List<String>,
        macros: Map<String, String>,
    ) {
        // The requests are built and sent inside the block passed to Deferrer.callInBackground,
        // not directly in this call.
        Deferrer.callInBackground {
            sendTrackingRequests(trackingUrlTemplates, macros)
        }
    }

    private fun sendTrackingRequests(
        urlTemplates: List<String>,
        macros: Map<String, String>,
    ) {
        try {
            // URLs that fail to become a request are dropped silently. The remaining calls run one
            // after another, and a failure of one is logged without stopping the rest.
            val requests = applyMacrosToAll(urlTemplates, macros)
                .mapNotNull { url ->
                    runCatching {
                        HttpRequestProperties.Builder()
                            .uri(Uri.parse(url))
                            .method(HttpMethod.GET)
                            .headers(HttpHeaders().put("User-Agent", Nas.getUserAgent()))
                            .build()
                    }.getOrNull()
                }

            requests.map { DefaultCaller.create(it) }.forEach { caller ->
                runCatching { caller.execute() }.onFailure {
                    NasLogger.w(LOG_TAG, "Failed to execute tracking call", it)
                }
            }
        } catch (e: Exception) {
            NasLogger.w(LOG_TAG, "Failed to process tracking URLs", e)
        }
    }

    @VisibleForTesting
    internal fun applyMacrosToAll(
        urlTemplates: List<String>,
        macros: Map<String, String>,
    ): List<String> {
        // Blank templates, over-long templates and any template whose resolution throws are left
        // out, so the result can be shorter than the input.
        return urlTemplates
            .filter { it.isNotBlank() && it.length <= MAX_TEMPLATE_LENGTH }
            .mapNotNull { urlTemplate ->
                try {
                    resolveMacros(urlTemplate, macros)
                } catch (e: Exception) {
                    NasLogger.w(LOG_TAG, "Failed to process URL template: ${urlTemplate.take(100)}...", e)
                    null
                }
            }
    }

    fun resolveMacros(
        template: String,
        macros: Map<String, String>,
    ): String {
        return try {
            // Built-in values are put after the caller's map is copied, so they override any
            // caller entry with the same key. Null or blank values are later skipped by
            // replaceMacros, which leaves their placeholders in place.
            val allMacros = macros.toMutableMap<String, String?>().apply {
                val adProperties = Nas.cachedAdvertisingProperties

                put("APIFRAMEWORKS", getApiFrameworks())
                put("APPBUNDLE", Nas.getApplicationProperties().packageName)
                put("IFA", adProperties.advertiserId)
                put("IFATYPE", "aaid")
                put("LIMITADTRACKING", BooleanUtils.toZeroOrOneString(adProperties.isLimitAdTracking))
                put("DEVICEUA", Nas.getUserAgent())
                put("SERVERSIDE", "0")
                put("TIMESTAMP", currentTimestamp())

                // One number is shared by all three keys, so every random-style macro in a URL
                // gets the same value.
                val cacheBuster = generateCacheBuster()
                put("CACHEBUSTING", cacheBuster)
                put("RANDOM", cacheBuster)
                put("random", cacheBuster)
            }

            replaceMacros(template, allMacros).let { resolvedUrl ->
                val remainingPlaceholders = extractPlaceholders(resolvedUrl)
                // Only bracket-form leftovers are detected here, but replaceMacros still replaces
                // both forms for any key found.
                if (remainingPlaceholders.isEmpty()) return@let resolvedUrl

                // Placeholders of known ad request parameters that are still unresolved are set to "-1"
                val adRequestMacros = remainingPlaceholders.mapNotNull { key ->
                    when (key) {
                        in AdRequestKeys.keys -> key to AdRequestKeys.NOT_SET
                        else -> null
                    }
                }.toMap()

                replaceMacros(resolvedUrl, adRequestMacros)
            }
        } catch (e: Exception) {
            NasLogger.w(LOG_TAG, "URL macro replacement failed", e)
            template
        }
    }

    fun replaceMacros(
        template: String,
        macros: Map<String, String?>,
    ): String {
        // Each non-blank value is URI-encoded and written into both the [NAME] and %%NAME%% forms,
        // so {X="a b"} turns u?x=[X] into u?x=a%20b. A failing entry leaves the result unchanged
        // and the fold goes on.
        return macros
            .filter { (_, value) -> !value.isNullOrBlank() }
            .entries
            .fold(template) { result, (type, value) ->
                try {
                    val encoded = Uri.encode(value)
                    result.replace("[${type}]", encoded).replace("%%$type%%", encoded)
                } catch (e: Exception) {
                    NasLogger.w(LOG_TAG, "Failed to replace macro $type", e)
                    result
                }
            }
    }

    fun extractPlaceholders(template: String): List<String> {
        val placeholders = mutableListOf<String>()
        var startIndex = 0
        var iterations = 0

        while (startIndex < template.length && iterations < MAX_PLACEHOLDERS) {
            iterations++

            val openBracket = template.indexOf('[', startIndex)
            if (openBracket == -1) break

            val closeBracket = template.indexOf(']', openBracket + 1)
            if (closeBracket == -1) break

            val content = template.substring(openBracket + 1, closeBracket)

            when {
                // Skip nested brackets
                content.contains('[') || content.contains(']') -> {}
                // Skip empty or too long content
                content.isEmpty() || content.length > 100 -> {}
                // Valid placeholder
                else -> {
                    placeholders.add(content)
                }
            }

            startIndex = closeBracket + 1
        }

        // Duplicates are removed before the list is capped at 50 names.
        return placeholders.distinct().take(50)
    }

    fun generateCacheBuster(): String {
        val random = SecureRandom()
        // nextInt gives 0 to 89,999,999, so the result always has eight digits, from 10,000,000 to
        // 99,999,999.
        return (10_000_000 + random.nextInt(90_000_000)).toString()
    }

    fun currentTimestamp(): String {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe. The Z
        // pattern writes the zone offset as a sign and four digits, such as +0000.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        formatter.timeZone = TimeZone.getDefault()
        return formatter.format(Date())
    }

    fun getApiFrameworks(): String {
        return "3,5,6,7"
    }
}
