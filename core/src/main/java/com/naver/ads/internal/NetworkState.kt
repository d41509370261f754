/*
 * Watches the device's network links and records private DNS changes as breadcrumbs on an
 * EventHub. register stores the hub and installs networkCallback for all networks. On each link
 * update, the callback compares the link's private DNS state with the stored values. When they
 * differ, updatePrivateDns adds a breadcrumb and then stores the new values, which getProperties
 * hands out. close unregisters the callback and drops the hub.
 */
package com.naver.ads.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.VisibleForTesting
import com.naver.ads.NasLogger
import com.naver.ads.inspector.EventBreadcrumb
import com.naver.ads.inspector.EventCrawler
import com.naver.ads.inspector.EventHub
import com.naver.ads.util.DeviceUtils
import com.naver.ads.util.Validate
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean

internal class NetworkState(context: Context) : EventCrawler, Closeable {

    override fun register(eventHub: EventHub) {
        // isRegistered lives in the companion object, so every instance shares it; a second
        // register call while one is active does nothing.
        if (isRegistered.compareAndSet(false, true)) {
            this.eventHub = eventHub
            try {
                connectivityManager = Validate.checkNotNull(DeviceUtils.getConnectivityManager(this.context))
                connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
            } catch (e: Exception) {
                NasLogger.w(
                    logTag,
                    "Failed to register PrivateDnsChangeEventCrawler."
                )
                // Clearing the flag after a failure lets a later register call try again.
                isRegistered.set(false)
            }
        }
    }

    override fun close() {
        if (isRegistered.compareAndSet(true, false)) {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
        eventHub = null
        isRegistered.set(false)
    }

    data class PrivateDnsProperties(
        val privateDnsActive: Boolean,
        val privateDnsServerName: String?,
    )

    /**
     * Returns a snapshot of the last stored values, which stay false and null until a differing
     * link report arrives on API 28 or above.
     */
    fun getProperties() = PrivateDnsProperties(
        privateDnsActive = this.privateDnsActive,
        privateDnsServerName = this.privateDnsServerName,
    )

    companion object {

        private val logTag = NetworkState::class.java.simpleName

        private val isRegistered = AtomicBoolean(false)

        private const val unknownValue = "Unknown"
    }

    private val context = context.applicationContext

    private lateinit var connectivityManager: ConnectivityManager

    private var eventHub: EventHub? = null

    private var privateDnsActive = false

    private var privateDnsServerName: String? = null

    @VisibleForTesting
    val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties)
                // isPrivateDnsActive and privateDnsServerName exist only from API 28, so on older
                // devices the stored state never changes.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    return
                }

                // Starting from false and null, a link reporting active true with a null name
                // counts as a change and gives a breadcrumb of old false/Unknown and new
                // true/Unknown. A later identical report adds nothing.
                if (privateDnsActive != linkProperties.isPrivateDnsActive
                    || privateDnsServerName != linkProperties.privateDnsServerName
                ) {
                    updatePrivateDns(linkProperties.isPrivateDnsActive, linkProperties.privateDnsServerName)
                }
            }
        }

    private fun updatePrivateDns(privateDnsActive: Boolean, privateDnsServerName: String?) {
        val oldPrivateDnsActive = this.privateDnsActive
        // A null server name is logged as "Unknown" and stored as null, as the link reports it.
        val oldPrivateDnsServerName = this.privateDnsServerName ?: unknownValue
        val newPrivateDnsServerName = privateDnsServerName ?: unknownValue

        eventHub?.addBreadcrumb(
            EventBreadcrumb(
                "system",
                "device.event",
                mapOf(
                    "oldPrivateDnsActive" to oldPrivateDnsActive,
                    "newPrivateDnsActive" to privateDnsActive,
                    "oldPrivateDnsServerName" to oldPrivateDnsServerName,
                    "newPrivateDnsServerName" to newPrivateDnsServerName
                )
            )
        )
        // The fields are stored after the breadcrumb so that its old values come from the previous
        // state.
        this.privateDnsActive = privateDnsActive
        this.privateDnsServerName = privateDnsServerName
    }
}
