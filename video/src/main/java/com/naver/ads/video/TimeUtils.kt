package com.naver.ads.video

import com.naver.ads.internal.video.TimeOffsets

/**
 * Utility class for time-related operations in video advertising.
 *
 * This object provides helper functions to convert between different time formats
 * used in VAST documents, such as duration strings to milliseconds,
 * offset strings to milliseconds, and milliseconds to string representations.
 */
object TimeUtils {

    /**
     * Converts a VAST duration string to milliseconds.
     *
     * @param duration The VAST duration string to convert.
     * @return Duration in milliseconds.
     */
    @JvmStatic
    fun convertDurationStringToMillis(duration: String?): Long {
        // A null duration is passed through unchanged, so what a null or malformed string yields
        // is decided by TimeOffsets.parseDuration.
        return TimeOffsets.parseDuration(duration)
    }

    /**
     * Converts a VAST offset string to milliseconds.
     *
     * @param offset The offset string to convert.
     * @param durationMillis The total duration in milliseconds.
     * @return Offset in milliseconds.
     */
    @JvmStatic
    fun convertOffsetStringToMillis(offset: String?, durationMillis: Long): Long {
        // VAST offsets may be relative to the ad's length, which is why the total duration travels
        // with the offset string.
        return TimeOffsets.parseOffset(offset, durationMillis)
    }

    /**
     * Converts milliseconds to a formatted duration string.
     *
     * @param millis The time in milliseconds to convert.
     * @return Formatted duration string.
     */
    @JvmStatic
    fun convertMillisToString(millis: Long): String {
        // TIME_UNSET is not special-cased here; -1 is formatted like any other value.
        return TimeOffsets.formatDuration(millis)
    }

    /**
     * Parses a time offset string and converts it to milliseconds.
     *
     * @param offset The time offset string to convert.
     * @return Time offset in milliseconds.
     */
    @JvmStatic
    fun convertStringToMillis(offset: String): Long {
        // Unlike the other converters, this one takes a non-null string and no duration.
        return TimeOffsets.parseTimeOffset(offset)
    }

    /**
     * Constant value that represents an unset or invalid time value.
     */
    const val TIME_UNSET = -1L
}
