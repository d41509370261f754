/*
 * Reads one boolean flag under a single key from three sources (manifest metadata,
 * SharedPreferences or an extras bundle) and writes it back to preferences, filling in the
 * source-specific hooks of IdentifierStore.PersistentFlag.
 */
package com.naver.ads.internal

import android.content.SharedPreferences
import android.os.Bundle
import com.naver.ads.persistence.NasFlag

internal class BooleanFlag(
    key: String,
    defaultValue: Boolean,
    @NasFlag.GetType getType: Int,
    @NasFlag.PutType putType: Int
)
    : IdentifierStore.PersistentFlag<Boolean>(
        key,
        defaultValue,
        getType,
        putType
) {

    /**
     * Like the other two readers, this returns defaultValue when the key is absent.
     */
    override fun parseMetadata(metadata: Bundle): Boolean {
        return metadata.getBoolean(key, defaultValue)
    }

    override fun parsePreference(sharedPreferences: SharedPreferences): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    override fun parseExtra(extras: Bundle): Boolean {
        return extras.getBoolean(key, defaultValue)
    }

    override fun writePreference(sharedPreferences: SharedPreferences, value: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // the caller is not blocked.
        sharedPreferences.edit().putBoolean(key, value).apply()
    }
}
