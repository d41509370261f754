package com.naver.ads.properties

import com.naver.ads.internal.AdvertisingPropertiesImpl
import kotlin.jvm.JvmField

/**
 * This is an interface that represents the device's advertising identifiers.
 */
interface AdvertisingProperties {
    val advertiserId: String?
    val isLimitAdTracking: Boolean
    val appSetId: String?

    companion object {
        // @JvmField exposes this to Java as a static field instead of a Companion getter.
        @JvmField
        val EMPTY_ADVERTISING_PROPERTIES: AdvertisingPropertiesImpl = AdvertisingPropertiesImpl.createEmpty()
    }
}
