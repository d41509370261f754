/*
 * Builds a snapshot of device, screen, network and location details behind the DeviceProperties
 * interface. The data class holds the values, and its defaults fill whatever a caller leaves out.
 * The companion's create reads each value once from DeviceUtils, NetworkTypeChangeDetector and
 * RootDetector at call time. Location is filled in only when IdentifierStore's location flag
 * allows it.
 */
package com.naver.ads.internal

import android.content.Context
import android.location.Location
import android.os.Build
import com.naver.ads.inspector.deviceevent.NetworkType
import com.naver.ads.network.NetworkTypeChangeDetector
import com.naver.ads.properties.DeviceProperties
import com.naver.ads.util.DeviceUtils
import java.util.Locale

/**
 * Default arguments run on every construction, so each new instance or copy without an explicit
 * value reads Build fields and DeviceUtils.isEmulator() afresh. Every other field defaults to
 * null, NETWORK_TYPE_UNKNOWN or false.
 */
@Suppress("DEPRECATION")
data class DevicePropertiesImpl(
    override val locale: Locale? = null,
    override val language: String? = null,
    override val country: String? = null,
    override val displayMetricsDensity: Float? = null,
    override val screenWidth: Int? = null,
    override val screenHeight: Int? = null,
    override val screenWidthInPixels: Int? = null,
    override val screenHeightInPixels: Int? = null,
    override val realScreenWidth: Int? = null,
    override val realScreenHeight: Int? = null,
    override val realScreenWidthInPixels: Int? = null,
    override val realScreenHeightInPixels: Int? = null,
    override val networkType: NetworkType = NetworkType.NETWORK_TYPE_UNKNOWN,
    override val networkCarrierName: String? = null,
    override val manufacturer: String? = Build.MANUFACTURER,
    override val deviceModel: String? = Build.MODEL,
    override val osVersion: String? = Build.VERSION.RELEASE,
    override val location: Location? = null,
    override val isEmulator: Boolean = DeviceUtils.isEmulator(),
    override val isDeviceRooted: Boolean = false
) : DeviceProperties {
    companion object {
        /**
         * create passes no manufacturer, deviceModel, osVersion or isEmulator, so those four come
         * from the constructor defaults. Calling it again gives a new snapshot rather than
         * updating an earlier one.
         */
        fun create(context: Context): DevicePropertiesImpl {
            // The flag is read once, so the location choice below uses its value at this moment.
            val isLocationTrackingEnabled = IdentifierStore.allowCollectLocationFlag.value

            // A new RootDetector is built on each call, so root detection runs again for every
            // snapshot.
            return DevicePropertiesImpl(
                locale = DeviceUtils.getLocale(context),
                language = DeviceUtils.getLanguage(context),
                country = DeviceUtils.getCountry(context),
                displayMetricsDensity = DeviceUtils.getDisplayMetricsDensity(context),
                screenWidth = DeviceUtils.getScreenWidth(context),
                screenHeight = DeviceUtils.getScreenHeight(context),
                screenWidthInPixels = DeviceUtils.getScreenWidthInPixels(context),
                screenHeightInPixels = DeviceUtils.getScreenHeightInPixels(context),
                realScreenWidth = DeviceUtils.getRealScreenWidth(context),
                realScreenHeight = DeviceUtils.getRealScreenHeight(context),
                realScreenWidthInPixels = DeviceUtils.getRealScreenWidthInPixels(context),
                realScreenHeightInPixels = DeviceUtils.getRealScreenHeightInPixels(context),
                networkType = NetworkTypeChangeDetector.getNetworkType(),
                networkCarrierName = DeviceUtils.getNetworkCarrierName(context),
                // Location is only collected when tracking is enabled
                location = if (isLocationTrackingEnabled) DeviceUtils.getLocation(context) else null,
                isDeviceRooted = RootDetector(context).isRooted()
            )
        }
    }
}
