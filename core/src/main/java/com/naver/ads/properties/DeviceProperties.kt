/*
 * Declares read-only device facts for an implementation to supply: locale and language, several
 * screen sizes, network type and carrier, location, hardware and OS details, and emulator and root
 * flags.
 */
package com.naver.ads.properties

import android.location.Location
import com.naver.ads.inspector.deviceevent.NetworkType
import java.util.Locale

/**
 * This is an interface that represents an Android device's settings.
 */
interface DeviceProperties {
    /**
     * Every property may be null except networkType, isEmulator and isDeviceRooted, which must
     * always have a value.
     */
    val locale: Locale?
    val language: String?
    val country: String?
    val displayMetricsDensity: Float?
    val screenWidth: Int?
    val screenHeight: Int?
    val screenWidthInPixels: Int?
    val screenHeightInPixels: Int?
    val realScreenWidth: Int?
    val realScreenHeight: Int?
    val realScreenWidthInPixels: Int?
    val realScreenHeightInPixels: Int?
    val networkType: NetworkType
    val networkCarrierName: String?
    val location: Location?
    val manufacturer: String?
    val deviceModel: String?
    val osVersion: String?
    val isEmulator: Boolean
    val isDeviceRooted: Boolean
}
