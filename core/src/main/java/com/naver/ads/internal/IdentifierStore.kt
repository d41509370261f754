/*
 * Resolves configuration flags from three sources under one shared lock: the app's manifest
 * metadata, a preferences file and extras supplied at runtime. initialize must run first, because
 * it loads the metadata and preferences once, and until it has, addExtras and every flag read
 * throw IllegalStateException. A flag's readMask picks the sources it consults, and its writeMask
 * decides whether the resolved value or the default is written back to preferences.
 */
package com.naver.ads.internal

import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.annotation.GuardedBy
import androidx.annotation.VisibleForTesting
import com.naver.ads.NasLogger
import com.naver.ads.internal.FlagPreferences.getFlagPreferences
import com.naver.ads.persistence.NasFlag
import com.naver.ads.util.DeviceUtils
import android.content.Context
import java.util.UUID

internal object IdentifierStore {

    private val logTag: String = IdentifierStore::class.java.simpleName

    private val lock = Any()

    @GuardedBy("lock")
    @VisibleForTesting
    var isInitialized: Boolean = false

    /**
     * Assigned only inside initialize; the flag code reaches it only after checking isInitialized.
     */
    private lateinit var sharedPreferences: SharedPreferences

    @GuardedBy("lock")
    private var metadata: Bundle = Bundle()

    @GuardedBy("lock")
    private val extras = Bundle()

    fun initialize(context: Context) {
        synchronized(lock) {
            if (isInitialized) {
                return@synchronized
            }
            // On failure isInitialized stays false, so a later initialize call tries again.
            try {
                metadata = DeviceUtils.getApplicationInfo(context, PackageManager.GET_META_DATA).metaData
                    ?: Bundle()
            } catch (e: Exception) {
                NasLogger.e(logTag, "Failed to load metadata: ${e.message}")
                throw IllegalStateException("Failed to load metadata.", e)
            }
            sharedPreferences = getFlagPreferences(context)
            isInitialized = true
        }
    }

    fun addExtras(extras: Bundle) {
        synchronized(lock) {
            check(isInitialized) { "NasFlags is not initialized." }
            // Merges into the stored extras; a key that is already present takes the new value.
            this.extras.putAll(extras)
        }
    }

    /**
     * @param readMask Sources the value is read from: 1 metadata, 2 preferences, 4 extras.
     * @param writeMask Flag indicating when a value should be written to the preferences.
     */
    abstract class PersistentFlag<T>(
        val key: String,
        val defaultValue: T,
        @NasFlag.GetType val readMask: Int,
        @NasFlag.PutType val writeMask: Int,
    ) : NasFlag<T> {

        @GuardedBy("lock")
        abstract fun parseMetadata(metadata: Bundle): T

        @GuardedBy("lock")
        abstract fun parsePreference(sharedPreferences: SharedPreferences): T

        @GuardedBy("lock")
        abstract fun parseExtra(extras: Bundle): T

        @GuardedBy("lock")
        abstract fun writePreference(sharedPreferences: SharedPreferences, value: T)

        /**
         * Uses the outer object's lock, shared by every flag, so reads, write-backs and addExtras
         * never interleave.
         */
        @get:Throws(IllegalStateException::class)
        override val value: T get() = synchronized(lock) {
            check(isInitialized) { "NasFlags is not initialized." }
            // A null from a parser counts as absent and falls through to the next source, so the
            // first non-null source wins.
            var changedValue: T? = null
            // Sources are tried in order: metadata, preferences, extras.
            if (matchesReadMask(1)) {
                changedValue = readMetadataValue()
            }
            if (changedValue == null && matchesReadMask(2)) {
                changedValue = readPreferenceValue()
            }
            if (changedValue == null && matchesReadMask(4)) {
                changedValue = readExtraValue()
            }
            resolveValue(changedValue)
        }

        @GuardedBy("lock")
        private fun matchesReadMask(getType: Int): Boolean = (readMask and getType) == getType

        @GuardedBy("lock")
        private fun resolveValue(changedValue: T?): T {
            if (changedValue != null) {
                // Mask 2 stores a found value only when the key has none yet, and mask 3
                // overwrites the stored value whenever it differs; other masks never store a found
                // value.
                when (writeMask) {
                    2 -> writeIfAbsent(changedValue)
                    3 -> writeIfChanged(changedValue)
                }
                return changedValue
            }
            // Only mask 1 persists the default, and only into an absent key; any other mask
            // returns the default without writing.
            if (writeMask == 1) {
                writeIfAbsent(defaultValue)
            }
            return defaultValue
        }

        @GuardedBy("lock")
        private fun writeIfAbsent(value: T) {
            val preferences = sharedPreferences
            if (!preferences.contains(key)) {
                writePreference(preferences, value)
            }
        }

        @GuardedBy("lock")
        private fun writeIfChanged(value: T) {
            val preferences = sharedPreferences
            // Compares against what the subclass parses from preferences, so for an absent key the
            // result depends on what parsePreference returns.
            if (parsePreference(preferences) != value) {
                writePreference(sharedPreferences, value)
            }
        }

        @GuardedBy("lock")
        private fun readMetadataValue(): T? {
            return if (metadata.containsKey(key)) parseMetadata(metadata) else null
        }

        @GuardedBy("lock")
        private fun readPreferenceValue(): T? {
            val preferences = sharedPreferences
            return if (preferences.contains(key)) parsePreference(preferences) else null
        }

        @GuardedBy("lock")
        private fun readExtraValue(): T? {
            return if (extras.containsKey(key)) parseExtra(extras) else null
        }
    }

    /**
     * The random default is generated once, when the object is initialized, so every use of it
     * within a process sees the same string.
     */
    val userIdFlag: NasFlag<String> =
        NasFlag.of(
            "com.naver.ads.NAS_USER_ID", UUID.randomUUID().toString(), 2, 1,
        )

    val allowCollectLocationFlag: NasFlag<Boolean> =
        NasFlag.of(
            "com.naver.ads.ALLOW_TO_COLLECT_LOCATION", true, 1, -1
        )
}
