/*
 * Reads IAB consent keys (TCF, US Privacy, GPP) from the app's package-named SharedPreferences,
 * and caches child-directed, under-age and limited-ID-tracking flags in the same store. initialize
 * must run first: until it succeeds the preferences reference stays null, so every getter returns
 * its default (-1, null or false) and every setter does nothing. isChildDirected and
 * isLimitedAdIdTracking are built on the cached getters, so clearing a cached flag changes their
 * answers.
 */
package com.naver.ads.persistence

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import com.naver.ads.NasLogger
import kotlin.jvm.JvmStatic

object NasConsentFlags {
    private const val TAG = "NasConsentFlags"
    private const val PREFERENCES_SUFFIX = "_preferences"

    private const val DEFAULT_INT = -1
    private const val GDPR_APPLIES = 1
    private const val MIN_US_PRIVACY_SID = 7

    @VisibleForTesting
    internal const val KEY_TCF_GDPR_APPLY = "IABTCF_gdprApplies"

    @VisibleForTesting
    internal const val KEY_TCF_TC_STRING = "IABTCF_TCString"

    @VisibleForTesting
    internal const val KEY_US_PRIVACY_STRING = "IABUSPrivacy_String"

    @VisibleForTesting
    internal const val KEY_GPP_STRING = "IABGPP_HDR_GppString"

    @VisibleForTesting
    internal const val KEY_GPP_SID = "IABGPP_GppSID"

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
        // Only the first successful call opens the store, and later calls keep it even with a
        // different Context. If opening throws, the error is logged and the reference stays null,
        // so a later call tries again.
        if (sharedPreferences == null) {
            // For package "com.example.app" the file name is "com.example.app_preferences".
            val preferenceName = context.packageName + PREFERENCES_SUFFIX
            try {
                sharedPreferences = context.getSharedPreferences(
                    preferenceName,
                    Context.MODE_PRIVATE
                )
            } catch (re: Exception) {
                NasLogger.e(TAG, "Couldn't get SharedPreferences ${re.message}")
            }
        }
    }

    @JvmStatic
    fun getTcfGdprApply(): Int {
        // Returns -1 when the key is absent or the store is not open, so callers can tell
        // "unknown" from 0.
        return sharedPreferences?.getInt(KEY_TCF_GDPR_APPLY, DEFAULT_INT) ?: DEFAULT_INT
    }

    @JvmStatic
    fun getTcfTcString(): String? {
        // The TC string is exposed only when gdprApplies is exactly 1. A value of 0 or -1 yields
        // null even if a string is stored.
        if (getTcfGdprApply() != GDPR_APPLIES) return null
        return sharedPreferences?.getString(KEY_TCF_TC_STRING, null)
    }

    @JvmStatic
    fun getUsPrivacyString(): String? {
        return sharedPreferences?.getString(KEY_US_PRIVACY_STRING, null)
    }

    @JvmStatic
    fun getGppString(): String? {
        return sharedPreferences?.getString(KEY_GPP_STRING, null)
    }

    @JvmStatic
    fun getGppSid(): String? {
        return sharedPreferences?.getString(KEY_GPP_SID, null)
    }

    @JvmStatic
    fun getCachedTagForChildDirectedTreatment(): Boolean? {
        // The contains check makes the result null when nothing is cached, rather than the false
        // default, so unset, true and false stay distinct.
        return sharedPreferences?.takeIf {
            it.contains(KEY_CACHED_TFCD)
        }?.getBoolean(KEY_CACHED_TFCD, false)
    }

    @JvmStatic
    fun setCachedTagForChildDirectedTreatment(tfcd: Boolean?) {
        sharedPreferences?.edit()?.run {
            // Passing null deletes the key, so the getter returns null again.
            if (tfcd == null || putBoolean(KEY_CACHED_TFCD, tfcd) == null) {
                remove(KEY_CACHED_TFCD)
            }
            apply()
        }
    }

    @JvmStatic
    fun getCachedTagForUnderAgeOfConsent(): Boolean? {
        return sharedPreferences?.takeIf {
            it.contains(KEY_CACHED_TFUA)
        }?.getBoolean(KEY_CACHED_TFUA, false)
    }

    @JvmStatic
    fun setCachedTagForUnderAgeOfConsent(tfua: Boolean?) {
        sharedPreferences?.edit()?.run {
            if (tfua == null || putBoolean(KEY_CACHED_TFUA, tfua) == null) {
                remove(KEY_CACHED_TFUA)
            }
            apply()
        }
    }

    @JvmStatic
    fun isChildDirected(): Boolean {
        // Either cached flag being true is enough, and a null flag counts as not set.
        return getCachedTagForChildDirectedTreatment() == true ||
                getCachedTagForUnderAgeOfConsent() == true
    }

    @JvmStatic
    fun hasUsPrivacySid(): Boolean {
        val gppSid = getGppSid()
        // SIDs are joined by underscores. For example, "2_7" gives true because 7 reaches the
        // minimum, while "2_6" or "abc" gives false because non-numeric parts are ignored.
        if (gppSid.isNullOrBlank()) return false

        val sidList = gppSid.split("_")
        if (sidList.isEmpty()) return false

        return sidList.any { id ->
            id.toIntOrNull()?.let { num ->
                num >= MIN_US_PRIVACY_SID
            } ?: false
        }
    }

    @JvmStatic
    fun setCachedLimitedIdTracking(limitedIdTracking: Boolean) {
        sharedPreferences?.edit()?.run {
            // Unlike the other setters this one takes a non-null flag, so the key can be
            // overwritten here but not removed.
            putBoolean(KEY_CACHED_LIMITED_ID_TRACKING, limitedIdTracking)
            apply()
        }
    }

    internal fun getCachedLimitedIdTracking(): Boolean {
        // An absent key and an unopened store both read as false.
        return sharedPreferences?.takeIf {
            it.contains(KEY_CACHED_LIMITED_ID_TRACKING)
        }?.getBoolean(KEY_CACHED_LIMITED_ID_TRACKING, false) ?: false
    }

    internal fun isLimitedAdIdTracking(): Boolean {
        // True when limited tracking was cached or either cached child tag is true.
        return getCachedLimitedIdTracking() || isChildDirected()
    }
}
