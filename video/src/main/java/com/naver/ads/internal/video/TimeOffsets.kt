/*
 * Converts VAST time strings to milliseconds, and milliseconds back to clock text. Parsing matches
 * the input against anchored regexes, then hands it to a UTC SimpleDateFormat whose epoch millis
 * equal the offset. Any input that fails yields TimeUtils.TIME_UNSET. parseOffset also accepts
 * percentages, resolved against a given duration.
 */
package com.naver.ads.internal.video

import com.naver.ads.video.TimeUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.roundToLong

object TimeOffsets {
    /**
     * Accepts 0 to 99 with optional decimals, or 100 with only zero decimals, followed by a
     * percent sign, such as 25% or 12.5%.
     */
    val PERCENT_PATTERN: Pattern = Pattern.compile("^(\\d?\\d(\\.\\d*)?|100(?:\\.0*)?)%\$")
    val CLOCK_MILLIS_PATTERN: Pattern = Pattern.compile("^(([01]?\\d|2[0-3])(:|\\.)[0-5]\\d(:|\\.)[0-5]\\d(:|\\.)\\d{1,3}$)")
    val CLOCK_PATTERN: Pattern = Pattern.compile("^(([01]?\\d|2[0-3])(:|\\.)[0-5]\\d(:|\\.)[0-5]\\d$)")
    val MINUTES_SECONDS_PATTERN: Pattern = Pattern.compile("^([0-5]\\d(:|\\.)[0-5]\\d$)")
    val SECONDS_PATTERN: Pattern = Pattern.compile("^([0-5]\\d$)")

    @JvmStatic
    fun parseDuration(duration: String?): Long {
        return if (duration.isNullOrBlank()) {
            TimeUtils.TIME_UNSET
        } else {
            parseTimeOffset(duration)
        }
    }

    @JvmStatic
    fun parseOffset(offset: String?, durationMillis: Long): Long {
        if (offset.isNullOrBlank()) {
            return TimeUtils.TIME_UNSET
        }
        // A clock form takes precedence, and a negative result counts as not parsed and falls
        // through to the percent check.
        parseTimeOffset(offset).takeIf { it >= 0 }?.let { return it }
        if (PERCENT_PATTERN.matcher(offset).matches()) {
            val ratio = offset.replace("%", "").toFloatOrNull() ?: return TimeUtils.TIME_UNSET
            // Example: 25% of 30000 ms gives 30000 / 100.0 * 25 = 7500.
            return (durationMillis / 100.0 * ratio).roundToLong()
        }
        return TimeUtils.TIME_UNSET
    }

    @JvmStatic
    fun formatDuration(millis: Long): String = if (millis < 0) {
        ""
    } else {
        TimeUnit.SECONDS.run {
            // Only whole seconds are kept. Example: 3725000 ms is 3725 s, giving 1 hour, 62 - 60 =
            // 2 minutes and 3725 - 3720 = 5 seconds, so 01:02:05, while 65000 ms gives 01:05.
            val durationInSeconds = millis / toMillis(1)
            val durationHours = toHours(durationInSeconds)
            val durationSeconds =
                toSeconds(durationInSeconds) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.SECONDS.toMinutes(durationInSeconds)
                )
            val durationMinutes =
                toMinutes(durationInSeconds) - TimeUnit.HOURS.toMinutes(durationHours)
            if (toHours(durationInSeconds) > 0) {
                String.format(Locale.US, "%02d:%02d:%02d", durationHours, durationMinutes, durationSeconds)
            } else {
                String.format(Locale.US, "%02d:%02d", durationMinutes, durationSeconds)
            }
        }
    }

    /**
     * Parses an offset in HH:mm:ss.SSS, HH:mm:ss, mm:ss or ss form into milliseconds, or returns -1.
     */
    @JvmStatic
    fun parseTimeOffset(offset: String): Long {
        return when {
            CLOCK_MILLIS_PATTERN.matcher(offset).matches() -> parseWithPattern(offset, "HH:mm:ss:SSS")
            CLOCK_PATTERN.matcher(offset).matches() -> parseWithPattern(offset, "HH:mm:ss")
            MINUTES_SECONDS_PATTERN.matcher(offset).matches() -> parseWithPattern(offset, "mm:ss")
            SECONDS_PATTERN.matcher(offset).matches() -> parseWithPattern(offset, "ss")
            else -> TimeUtils.TIME_UNSET
        }
    }

    /**
     * Formats milliseconds as [-]HH:mm:ss.SSS.
     */
    @JvmStatic
    fun formatTimeOffset(offsetMillis: Long): String {
        // Formats the magnitude and puts the sign back as a prefix, so -3723004 becomes
        // -01:02:03.004, and hours are not wrapped at 24.
        val offset = if (offsetMillis < 0) -offsetMillis else offsetMillis
        TimeUnit.MILLISECONDS.run {
            val hours = toHours(offset)
            val minutes = toMinutes(offset) % TimeUnit.HOURS.toMinutes(1)
            val seconds = toSeconds(offset) % TimeUnit.MINUTES.toSeconds(1)
            val millis = offset % 1000

            return String.format(
                Locale.US,
                "%s%02d:%02d:%02d.%03d",
                if (offsetMillis < 0) "-" else "",
                hours,
                minutes,
                seconds,
                millis
            )
        }
    }

    /**
     * UTC keeps the parsed epoch time equal to the offset, with no local zone shift. A new
     * formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
     */
    fun parseWithPattern(
        formattedOffset: String,
        pattern: String,
    ): Long = SimpleDateFormat(pattern, Locale.US).let { format ->
        format.timeZone = TimeZone.getTimeZone("UTC")

        try {
            // Dots become colons so the dot separators the regexes allow fit the colon-only
            // patterns; for example, 00:00:05.250 is read as 00:00:05:250.
            format.parse(formattedOffset.replace('.', ':'))?.time ?: TimeUtils.TIME_UNSET
        } catch (e: Exception) {
            TimeUtils.TIME_UNSET
        }
    }
}
