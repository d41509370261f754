/*
 * Holds the SDK-wide context and the application, device and advertising properties derived from
 * it. initialize runs only once and sets up consent flags, advertising properties, the identifier
 * store, the log reporter and the options registry in that order. The registry comes last because
 * it takes the identifier store's userIdFlag value and the reporter's event hub. Until initialize
 * runs, context is null and every property keeps its default.
 */
package com.naver.ads.internal

import android.app.Activity
import android.content.Context
import androidx.annotation.RestrictTo
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.DeferredCompletionSource
import com.naver.ads.persistence.NasConsentFlags
import com.naver.ads.properties.AdvertisingProperties
import com.naver.ads.properties.ApplicationProperties
import com.naver.ads.properties.DeviceProperties
import java.util.concurrent.atomic.AtomicBoolean

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object SdkContextHolder {
    private val initialized = AtomicBoolean(false)
    private lateinit var applicationContext: Context

    var applicationProperties: ApplicationProperties = DefaultApplicationProperties()
        private set
    private var deviceProperties: DeviceProperties = DevicePropertiesImpl()

    var advertisingProperties: AdvertisingProperties = AdvertisingPropertiesImpl.defaultProperties()
        private set

    @JvmStatic
    fun initialize(context: Context) {
        // The second and later calls are ignored, even when they pass a different context.
        if (!initialized.compareAndSet(false, true)) {
            return
        }

        applicationContext = context
        applicationProperties = DefaultApplicationProperties.fromContext(applicationContext)

        NasConsentFlags.initialize(applicationContext)
        // initialized is already true at this point, so the load goes down the asynchronous path.
        // Its result is not awaited, and advertisingProperties keeps its default until the
        // callback sets it.
        loadAdvertisingProperties()
        IdentifierStore.initialize(applicationContext)
        NeloLogReporter.init(applicationContext)
        NeloOptionsRegistry.initialize(
            applicationContext,
            IdentifierStore.userIdFlag.value,
            NeloLogReporter.eventHub
        )
    }

    @JvmStatic
    val context: Context?
        get() = if (::applicationContext.isInitialized) applicationContext else null

    @JvmStatic
    val currentActivity: Activity?
        get() = NeloLogReporter.getApplicationCrawler()?.activity

    val userAgent: String
        get() = NeloOptionsRegistry.getUserAgent(applicationContext)

    fun getCachedDeviceProperties(): DeviceProperties = deviceProperties

    /**
     * When a context exists, this reloads the device properties and caches them. Otherwise it
     * returns the cached value, which starts as a default DevicePropertiesImpl.
     */
    fun loadDeviceProperties(): DeviceProperties {
        context?.let { ctx ->
            DevicePropertiesImpl.create(ctx).let { loaded ->
                deviceProperties = loaded
                return loaded
            }
        }
        return deviceProperties
    }

    fun resetActivityState() {
        NeloLogReporter.closeCrawlers()
    }

    /**
     * Before initialize, this returns an already completed deferred holding the default properties
     * and does not update the stored ones.
     */
    fun loadAdvertisingProperties(): Deferred<AdvertisingProperties> = if (initialized.get()) {
        AdvertisingPropertiesImpl.load(applicationContext)
            .addCompleteCallback(SdkContextHolder::onAdvertisingPropertiesLoaded)
    } else {
        DeferredCompletionSource<AdvertisingProperties>().apply {
            setResult(AdvertisingPropertiesImpl.defaultProperties())
        }.deferred
    }

    /**
     * A failed load, or a result that is not an AdvertisingProperties, leaves the previous value
     * in place.
     */
    private fun onAdvertisingPropertiesLoaded(deferred: Deferred<AdvertisingProperties>) {
        if (deferred.isSuccessful) {
            val properties = deferred.result as? AdvertisingProperties
            if (properties != null) {
                advertisingProperties = properties
            }
        }
    }
}
