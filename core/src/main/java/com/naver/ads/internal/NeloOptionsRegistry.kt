/*
 * Finds NasInitializer classes named in the meta-data of the app's NasInitProvider entry,
 * instantiates each one, runs its create and keeps the instance. getRegisteredOptions gathers the
 * instances' report options, and getUserAgent picks a user agent factory from them and caches the
 * string it builds. The linked sets keep declaration order, which decides both the order of the
 * option list and which factory wins.
 */
package com.naver.ads.internal

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.naver.ads.NasInitProvider
import com.naver.ads.NasInitializer
import com.naver.ads.NeloReportOptions
import com.naver.ads.inspector.EventHub
import com.naver.ads.util.DefaultUserAgentFactory
import com.naver.ads.util.ReflectionUtils
import com.naver.ads.util.UserAgentFactory
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

internal object NeloOptionsRegistry {

    /**
     * Set before any loading, so only the first initialize call does the work, even if it throws.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * When a meta-data entry's value equals this string, ignoring case, its key is taken as an
     * initializer class name.
     */
    const val metadataKey = "com.naver.ads.nasinitializer"

    private val initializerClasses = linkedSetOf<Class<out NasInitializer>>()
    private val initializers = linkedSetOf<NasInitializer>()

    private var userAgentFactory: UserAgentFactory = DefaultUserAgentFactory()
    private var userAgent: String? = null

    @JvmStatic
    fun getRegisteredOptions(): List<NeloReportOptions> {
        val neloReportOptions = mutableListOf<NeloReportOptions>()
        // Initializers without options are skipped, and the caller receives a copy.
        initializers.forEach { initializer ->
            initializer.neloReportOptions?.let { option ->
                neloReportOptions.add(option)
            }
        }
        return neloReportOptions.toList()
    }

    @JvmStatic
    fun getUserAgent(context: Context): String {
        // The last initializer with a custom factory wins.
        var userAgentFactory: UserAgentFactory = DefaultUserAgentFactory()
        initializers.forEach { initializer ->
            if (initializer.userAgentFactory !is DefaultUserAgentFactory) {
                userAgentFactory = initializer.userAgentFactory
            }
        }

        var userAgent: String
        // The factories are compared with equals. A different factory replaces the cached one and
        // builds a fresh string; otherwise the cached string is reused, and it is built only the
        // first time it is needed.
        if (this.userAgentFactory != userAgentFactory) {
            this.userAgentFactory = userAgentFactory
            userAgent = userAgentFactory.create(context)
            this.userAgent = userAgent
        } else {
            val currentUserAgent = this.userAgent ?: userAgentFactory.create(context)
            this.userAgent = currentUserAgent
            userAgent = currentUserAgent
        }
        return userAgent
    }

    @JvmStatic
    fun initialize(
        context: Context,
        userId: String,
        eventHub: EventHub,
    ) {
        if (initialized.compareAndSet(false, true).not()) {
            return
        }

        try {
            val componentName = ComponentName(context.packageName, NasInitProvider::class.java.name)
            val providerInfo = context.packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA)

            loadInitializerClasses(metaData = providerInfo.metaData)
            createInitializers(context, userId, eventHub)
        } catch (e: PackageManager.NameNotFoundException) {
            throw IllegalStateException(e)
        }
    }

    private fun loadInitializerClasses(metaData: Bundle?) {
        if (metaData == null) {
            return
        }

        try {
            initializerClasses.addAll(
                metaData.keySet()
                    .filter { metaData.getString(it, null).equals(metadataKey, ignoreCase = true) }
                    .mapNotNull { ReflectionUtils.loadClass(it, NasInitializer::class.java) },
            )
        } catch (e: ClassNotFoundException) {
            throw IllegalStateException(e)
        }
    }

    private fun createInitializers(context: Context, userId:String, eventHub: EventHub) {
        // Each class needs a no-argument constructor. Any failure stops the loop with
        // IllegalStateException, and initializers created before it stay registered.
        initializerClasses.forEach { clazz ->
            try {
                val initializer = clazz.getDeclaredConstructor().newInstance()
                initializer.create(context, userId, eventHub, InitializerListenerImpl())
                initializers.add(initializer)
            } catch (e: Throwable) {
                throw IllegalStateException(e)
            }
        }
    }
}
