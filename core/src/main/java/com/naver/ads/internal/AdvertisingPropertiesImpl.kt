/*
 * Value holder for the advertising id, the limit-ad-tracking flag and the App Set id, with one
 * shared default and a background loader that reads from Google Play services. As a data class,
 * two instances holding the same three values are equal.
 */
package com.naver.ads.internal

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.tasks.Tasks
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.Deferrer
import com.naver.ads.persistence.NasConsentFlags
import com.naver.ads.properties.AdvertisingProperties

data class AdvertisingPropertiesImpl(
    override val advertiserId: String? = null,
    override val isLimitAdTracking: Boolean = false,
    override val appSetId: String? = null,
) : AdvertisingProperties {
    companion object {
        /** The properties before any load, and after a failed one. */
        @JvmField
        val DEFAULT = AdvertisingPropertiesImpl()

        /**
         * Both factories return the same DEFAULT instance and never a new one.
         */
        @JvmStatic
        fun createEmpty() = DEFAULT

        @JvmStatic
        fun defaultProperties() = DEFAULT

        /**
         * Reads the advertising id, limit-ad-tracking and App Set id from Google Play services in
         * the background. Tracking is also limited where the app said so or treats the user as a
         * child. Without an App Set id the rest is still given.
         */
        @JvmStatic
        fun load(context: Context): Deferred<AdvertisingProperties> = Deferrer.callInBackground {
            // This call blocks, which is why it runs inside callInBackground; any exception it
            // throws leaves the block.
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // Tasks.await blocks until the App Set task ends, and any failure of it maps to null.
            val appSetId = runCatching { Tasks.await(AppSet.getClient(context).appSetIdInfo).id }.getOrNull()
            AdvertisingPropertiesImpl(
                info.id,
                info.isLimitAdTrackingEnabled || NasConsentFlags.isLimitedAdIdTracking(),
                appSetId,
            )
        }
    }
}
