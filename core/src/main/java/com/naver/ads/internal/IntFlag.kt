/*
 * Stores and reads an Int flag under its key: it writes to SharedPreferences and reads from
 * preferences, an extras Bundle or a metadata Bundle, falling back to defaultValue when the key is
 * absent.
 */
package com.naver.ads.internal

import android.content.SharedPreferences
import android.os.Bundle
import com.naver.ads.persistence.NasFlag

internal class IntFlag(
    key: String,
    defaultValue: Int,
    @NasFlag.GetType getType: Int,
    @NasFlag.PutType putType: Int,
) : IdentifierStore.PersistentFlag<Int>(key, defaultValue, getType, putType) {

    override fun writePreference(sharedPreferences: SharedPreferences, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    override fun parsePreference(sharedPreferences: SharedPreferences): Int = sharedPreferences.getInt(key, defaultValue)

    override fun parseExtra(extras: Bundle): Int = extras.getInt(key, defaultValue)

    override fun parseMetadata(metadata: Bundle): Int = metadata.getInt(key, defaultValue)
}
