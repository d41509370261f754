/*
 * Describes a typed persisted setting and builds one through of(). of() picks the String, Boolean
 * or Int implementation from the runtime type of the default. GetType values are bit flags that
 * can be combined; a PutType is a single choice.
 */
package com.naver.ads.persistence

import androidx.annotation.IntDef
import com.naver.ads.internal.BooleanFlag
import com.naver.ads.internal.IntFlag
import com.naver.ads.internal.StringFlag

/**
 * A persistent setting, read from the app's manifest meta-data, the SDK's preferences or the
 * initializers' extras, as its [GetType] mask says, and stored as its [PutType] says.
 */
interface NasFlag<T> {
    val value: T

    /** Where the value is read from: 1 manifest meta-data, 2 preferences, 4 extras, or a sum. */
    @IntDef(flag = true, value = [1, 2, 4])
    @Retention(AnnotationRetention.SOURCE)
    annotation class GetType

    /**
     * When the value is stored: 1 the default when nothing holds one, 2 a found value when none is
     * stored, 3 a found value whenever it changed, -1 never.
     */
    @IntDef(1, 2, 3, -1)
    @Retention(AnnotationRetention.SOURCE)
    annotation class PutType

    /**
     * Any other default type throws IllegalArgumentException, including a Long or a null default.
     * For example, of("k", 5, 5, 2) reads manifest meta-data and extras, since 5 = 1 + 4, and
     * gives an IntFlag. The unchecked cast holds because the default fixes T.
     */
    companion object {
        /** The flag that reads and writes values of [defaultValue]'s type. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> of(key: String, defaultValue: T, @GetType getType: Int, @PutType putType: Int): NasFlag<T> =
            when (defaultValue) {
                is String -> StringFlag(key, defaultValue, getType, putType)
                is Boolean -> BooleanFlag(key, defaultValue, getType, putType)
                is Int -> IntFlag(key, defaultValue, getType, putType)
                else -> throw IllegalArgumentException("Unsupported flag type of $key.")
            } as NasFlag<T>
    }
}
