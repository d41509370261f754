/*
 * Stand-in for Google Play services, which is a service of the device and not on these machines.
 * It keeps this device's ids and its limit-ad-tracking setting in its own preferences. An app
 * brings the real client libraries instead (play-services-ads-identifier, play-services-appset).
 */
package com.google.android.gms

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

internal object StandInPreferences {
    private const val NAME = "com.google.android.gms.stand_in"
    const val KEY_LIMIT_AD_TRACKING = "limit_ad_tracking"

    fun of(context: Context): SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** A random id made once for this device and kept. */
    @Synchronized
    fun id(context: Context, key: String): String {
        val preferences = of(context)
        return preferences.getString(key, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(key, it).commit() }
    }
}
