/*
 * Compares second against first, which reverses the natural order, so nelo_error_log_200.json
 * sorts before nelo_error_log_100.json.
 */
package com.naver.ads.internal

import java.io.File

/**
 * Orders stored report files newest first, by the seconds in their names
 * (nelo_error_log_<seconds>.json), so the latest errors are sent first.
 */
internal object NeloFileComparator : Comparator<File> {
    private val SECONDS = Regex("(\\d+)\\.json$")

    override fun compare(first: File, second: File): Int = seconds(second).compareTo(seconds(first))

    /**
     * A name without digits directly before .json, or with digits too long for a Long, counts as 0
     * and sorts last.
     */
    private fun seconds(file: File): Long = SECONDS.find(file.name)?.groupValues?.get(1)?.toLongOrNull() ?: 0L
}
