/*
 * Stand-in for Google Play services' advertising id client (see StandInPreferences): the device's
 * advertising id and whether the user limits ad tracking.
 */
package com.google.android.gms.ads.identifier

import android.content.Context
import com.google.android.gms.StandInPreferences

class AdvertisingIdClient private constructor() {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    companion object {
        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info = Info(
            StandInPreferences.id(context, "advertising_id"),
            StandInPreferences.of(context).getBoolean(StandInPreferences.KEY_LIMIT_AD_TRACKING, false),
        )
    }
}
