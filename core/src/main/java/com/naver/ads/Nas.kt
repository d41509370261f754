package com.naver.ads

import android.app.Activity
import com.naver.ads.deferred.Deferred
import com.naver.ads.inspector.neloevent.NeloErrorCategory
import com.naver.ads.internal.NeloLogReporter
import com.naver.ads.internal.SdkContextHolder
import com.naver.ads.properties.AdvertisingProperties
import com.naver.ads.properties.ApplicationProperties
import com.naver.ads.properties.DeviceProperties

/**
 * Entrypoint object of the SDK.
 */
object Nas {

    /**
     * Gets the advertising properties asynchronously.
     */
    @JvmStatic
    val advertisingProperties: Deferred<AdvertisingProperties>
        get() = SdkContextHolder.loadAdvertisingProperties()

    /**
     * Gets the advertising properties synchronously.
     */
    @JvmStatic
    val cachedAdvertisingProperties: AdvertisingProperties
        get() = SdkContextHolder
            .advertisingProperties

    /**
     * Generate and return user agent value to server.
     */
    @JvmStatic
    fun getUserAgent(): String = SdkContextHolder
        .userAgent

    /**
     * Report a normal event to NELO.
     */
    @JvmStatic
    fun reportNormalLog(message: String, vararg data: Pair<String, String>) =
        reportNormalLog(message, data.toMap())

    /**
     * Report a normal event to NELO.
     */
    @JvmStatic
    fun reportNormalLog(message: String, data: Map<String, String>) =
        NeloLogReporter.reportNormalLog(message, data)

    /**
     * Report an error event to NELO.
     */
    @JvmStatic
    fun reportErrorLog(
        errorCategory: NeloErrorCategory,
        th: Throwable,
        vararg data: Pair<String, String>,
    ) = reportErrorLog(errorCategory, th, data.toMap())

    /**
     * Report an error event to NELO.
     */
    @JvmStatic
    fun reportErrorLog(
        errorCategory: NeloErrorCategory,
        th: Throwable,
        data: Map<String, String>,
    ) = NeloLogReporter.reportErrorLog(errorCategory, th, data)

    /**
     * Gets the current activity.
     */
    @JvmStatic
    fun getCurrentActivity(): Activity? = SdkContextHolder.currentActivity

    /**
     * Gets the application properties synchronously.
     */
    fun getApplicationProperties(): ApplicationProperties =
        SdkContextHolder.applicationProperties

    /**
     * Gets the device properties.
     */
    fun getDeviceProperties(): DeviceProperties =
        SdkContextHolder.loadDeviceProperties()

    /**
     * Gets the device properties synchronously.
     */
    fun getCachedDeviceProperties(): DeviceProperties =
        SdkContextHolder.getCachedDeviceProperties()
}
