/*
 * Stores a string-valued persistent flag that can be read from a metadata bundle, an extras bundle
 * or shared preferences, and written to shared preferences. Each read falls back to defaultValue
 * when the key is absent. getType and putType are passed unchanged to
 * IdentifierStore.PersistentFlag.
 */
package com.naver.ads.internal

import android.content.SharedPreferences
import android.os.Bundle
import com.naver.ads.persistence.NasFlag

internal class StringFlag(
    key: String,
    defaultValue: String,
    @NasFlag.GetType getType: Int,
    @NasFlag.PutType putType: Int,
) : IdentifierStore.PersistentFlag<String>(
        key,
        defaultValue,
        getType,
        putType,
    ) {
    override fun writePreference(
        sharedPreferences: SharedPreferences,
        value: String,
    ) {
        // apply commits asynchronously and reports no failure.
        sharedPreferences.edit().putString(key, value).apply()
    }

    override fun parseMetadata(metadata: Bundle): String = metadata.getString(key, defaultValue)

    /**
     * getString is declared nullable, so the elvis keeps the result non-null.
     */
    override fun parsePreference(sharedPreferences: SharedPreferences): String = sharedPreferences.getString(key, defaultValue) ?: defaultValue

    override fun parseExtra(extras: Bundle): String = extras.getString(key, defaultValue)
}
