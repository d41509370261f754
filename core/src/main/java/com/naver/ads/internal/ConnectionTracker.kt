/*
 * Tracks whether any network carries a VPN transport and adds a "network" breadcrumb to the event
 * hub only when that state flips. detectVpn scans the networks and passes its result to
 * reportVpnState, which callers may also invoke directly.
 */
package com.naver.ads.internal

import android.content.Context
import android.net.NetworkCapabilities
import com.naver.ads.inspector.EventBreadcrumb
import com.naver.ads.util.DeviceUtils
import java.util.concurrent.atomic.AtomicBoolean

internal object ConnectionTracker {

    /**
     * Starts false, so a first report of false adds no breadcrumb.
     */
    private val vpnInUse = AtomicBoolean(false)

    val isVpnInUse: Boolean
        get() = vpnInUse.get()

    fun detectVpn(context: Context) {
        val connectivityManager = DeviceUtils.getConnectivityManager(context) ?: return
        val hasVpn = try {
            connectivityManager.allNetworks.any { network ->
                connectivityManager.getNetworkCapabilities(network)
                    ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
            }
        } catch (e: Exception) {
            // A failed scan counts as no VPN and is reported like any other result.
            false
        }
        reportVpnState(hasVpn)
    }

    fun reportVpnState(hasTransportVpn: Boolean) {
        // Succeeds only when the stored value is the opposite of the new one: false then true logs
        // once, and a repeated true is ignored.
        if (vpnInUse.compareAndSet(!hasTransportVpn, hasTransportVpn)) {
            NeloLogReporter.eventHub.addBreadcrumb(
                EventBreadcrumb(
                    type = "network",
                    category = "device.event",
                    data = mapOf("vpnInUse" to hasTransportVpn)
                )
            )
        }
    }
}
