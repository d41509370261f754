package com.naver.ads.persistence

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import com.naver.ads.NasLogger
import kotlin.jvm.JvmStatic

@Suppress("unused")
internal object NasConsentFlags {

    private const val TAG = "NasConsentFlags"

    private const val PREFERENCES_SUFFIX = "_preferences"

    private const val DEFAULT_GDPR_APPLY = -1

    @VisibleForTesting
    internal const val KEY_TCF_GDPR_APPLY = "IABTCF_gdprApplies"

    @VisibleForTesting
    internal const val KEY_TCF_TC_STRING = "IABTCF_TCString"

    @VisibleForTesting
    internal const val KEY_US_PRIVACY_STRING = "IABUSPrivacy_String"

    @VisibleForTesting
    internal const val KEY_CACHED_TFCD = "com.naver.ads.cached.tfcd"

    @VisibleForTesting
    internal const val KEY_CACHED_TFUA = "com.naver.ads.cached.tfua"

    @VisibleForTesting
    internal const val KEY_CACHED_LIMITED_ID_TRACKING = "com.naver.ads.cached.limitedId"

    @VisibleForTesting
    internal var sharedPreferences: SharedPreferences? = null

    @JvmStatic
    internal fun initialize(context: Context) {
        // Only the first successful call takes effect. Until then every getter returns its default
        // and every setter does nothing.
        if (sharedPreferences != null) {
            return
        }

        // This is the app's default SharedPreferences file, where the IAB TCF and US Privacy keys
        // are kept, so values written there by a consent tool are read here.
        val sharedPreferencesName = "${context.packageName}$PREFERENCES_SUFFIX"
        try {
            sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        } catch (e: Exception) {
            NasLogger.e(TAG, "Couldn't get SharedPreferences " + e.message)
        }
    }

    @JvmStatic
    fun getTcfGdprApply(): Int {
        // -1 means unknown, whether the key is absent or preferences are unavailable. This keeps
        // it distinct from 0 and 1.
        return sharedPreferences?.getInt(KEY_TCF_GDPR_APPLY, DEFAULT_GDPR_APPLY) ?: DEFAULT_GDPR_APPLY
    }

    @JvmStatic
    fun getTcfTcString(): String? {
        return sharedPreferences?.getString(KEY_TCF_TC_STRING, null)
    }

    @JvmStatic
    fun getUsPrivacyString(): String? {
        return sharedPreferences?.getString(KEY_US_PRIVACY_STRING, null)
    }

    @JvmStatic
    fun getCachedTagForChildDirectedTreatment(): Boolean? {
        val preferences = sharedPreferences ?: return null
        // Checked first so an unset tag yields null rather than false, keeping the getter
        // three-state.
        if (!preferences.contains(KEY_CACHED_TFCD)) {
            return null
        }
        return preferences.getBoolean(KEY_CACHED_TFCD, false)
    }

    @JvmStatic
    fun setCachedTagForChildDirectedTreatment(tfcd: Boolean?) {
        val preferences = sharedPreferences ?: return
        val edit = preferences.edit() ?: return
        // null removes the tag so the getter reports it unset again.
        if (tfcd == null) {
            edit.remove(KEY_CACHED_TFCD)
        } else {
            edit.putBoolean(KEY_CACHED_TFCD, tfcd)
        }
        edit.apply()
    }

    @JvmStatic
    fun getCachedTagForUnderAgeOfConsent(): Boolean? {
        val preferences = sharedPreferences ?: return null
        if (!preferences.contains(KEY_CACHED_TFUA)) {
            return null
        }
        return preferences.getBoolean(KEY_CACHED_TFUA, false)
    }

    @JvmStatic
    fun setCachedTagForUnderAgeOfConsent(tfua: Boolean?) {
        val preferences = sharedPreferences ?: return
        val edit = preferences.edit() ?: return
        if (tfua == null) {
            edit.remove(KEY_CACHED_TFUA)
        } else {
            edit.putBoolean(KEY_CACHED_TFUA, tfua)
        }
        edit.apply()
    }

    @JvmStatic
    fun isChildDirected(): Boolean {
        // Either tag being true is enough; a null tag counts as not set.
        return getCachedTagForChildDirectedTreatment() == true || getCachedTagForUnderAgeOfConsent() == true
    }

    internal fun isLimitedAdIdTracking(): Boolean {
        // Child-directed traffic always limits ad ID tracking, whatever the cached flag holds.
        return cachedLimitedIdTracking || isChildDirected()
    }

    @JvmStatic
    fun setCachedLimitedIdTracking(limitedIdTracking: Boolean) {
        val preferences = sharedPreferences ?: return
        val edit = preferences.edit() ?: return
        edit.putBoolean(KEY_CACHED_LIMITED_ID_TRACKING, limitedIdTracking)
        edit.apply()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal val cachedLimitedIdTracking: Boolean
        get() {
            val preferences = sharedPreferences ?: return false
            // An unset flag or unavailable preferences means tracking is not limited.
            if (!preferences.contains(KEY_CACHED_LIMITED_ID_TRACKING)) {
                return false
            }
            return preferences.getBoolean(KEY_CACHED_LIMITED_ID_TRACKING, false)
        }
}
