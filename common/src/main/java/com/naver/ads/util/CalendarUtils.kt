/*
 * Builds ISO 8601 style timestamps by hand and returns the current instant. format reads each
 * field from a GregorianCalendar set to the given zone and zero-pads it with padInt. It adds
 * optional milliseconds, then a Z or a signed hh:mm offset taken from the zone's real offset at
 * that instant.
 */
package com.naver.ads.util

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.abs

/**
 * CalendarUtils
 */
object CalendarUtils {

    private const val GMT_ID = "GMT"

    private val TIMEZONE_GMT = TimeZone.getTimeZone(GMT_ID)

    @JvmStatic
    @JvmOverloads
    fun getCurrentDate(timezone: TimeZone = TIMEZONE_GMT): Date =
        Calendar.getInstance(timezone).time

    /**
     * Return date in specified format:
     * `yyyy-MM-ddThh:mm:ssZ` or `yyyy-MM-ddThh:mm:ss.sssZ`.
     * Defaults to the "GMT" time zone.
     * @param date the time value to be formatted into a time string.
     * @param millis true to include millis precision otherwise false
     * @param timezone specific time zone
     * @return the formatted time string.
     */
    @JvmStatic
    @JvmOverloads
    fun format(date: Date, millis: Boolean = false, timezone: TimeZone = TIMEZONE_GMT): String {
        val calendar = GregorianCalendar(timezone, Locale.US)
        calendar.time = date
        // yyyy-MM-ddThh:mm:ss (default length)
        val capacity = 19 + (if (millis) 4 else 0) + (if (timezone.rawOffset == 0) 1 else 6)
        val formatted = StringBuilder(capacity)
        padInt(formatted, calendar[Calendar.YEAR], 4)
        formatted.append('-')
        // Calendar.MONTH counts from 0, so January becomes 01.
        padInt(formatted, calendar[Calendar.MONTH] + 1, 2)
        formatted.append('-')
        padInt(formatted, calendar[Calendar.DAY_OF_MONTH], 2)
        formatted.append('T')
        padInt(formatted, calendar[Calendar.HOUR_OF_DAY], 2)
        formatted.append(':')
        padInt(formatted, calendar[Calendar.MINUTE], 2)
        formatted.append(':')
        padInt(formatted, calendar[Calendar.SECOND], 2)
        if (millis) {
            formatted.append('.')
            padInt(formatted, calendar[Calendar.MILLISECOND], 3)
        }
        // getOffset includes daylight saving at that instant, unlike rawOffset.
        val offset = timezone.getOffset(calendar.timeInMillis)
        if (offset != 0) {
            // For example, an offset of -16200000 ms gives minutes -270, hours 4 and mins 30,
            // which format as "-04:30".
            val minutes = offset / (60 * 1000)
            val hours = abs(minutes / 60)
            val mins = abs(minutes % 60)
            val sign = if (offset < 0) '-' else '+'
            formatted.append(sign)
            padInt(formatted, hours, 2)
            formatted.append(':')
            padInt(formatted, mins, 2)
        } else {
            formatted.append('Z')
        }
        return formatted.toString()
    }

    /**
     * Prepends zeros up to length and never truncates: 7 at length 2 becomes "07", and year 12345
     * stays five digits.
     */
    private fun padInt(buffer: StringBuilder, value: Int, length: Int) {
        val strValue = value.toString()
        for (i in length - strValue.length downTo 1) {
            buffer.append('0')
        }
        buffer.append(strValue)
    }
}
