/*
 * Classifies the current network from ConnectivityManager capabilities and, for cellular links,
 * from the TelephonyManager data type. getNetworkType refreshes the stored value whenever
 * SdkContextHolder holds a context. updateNetworkInfo can also be called directly, and both paths
 * write the same volatile field. A failure during detection yields NETWORK_TYPE_UNKNOWN instead of
 * an exception.
 */
package com.naver.ads.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.naver.ads.inspector.deviceevent.NetworkType
import com.naver.ads.internal.SdkContextHolder
import com.naver.ads.util.DeviceUtils

/**
 * The type of the network the device uses now. It is read again on each call once the SDK has a
 * context, so it is right even before the first connectivity broadcast.
 */
object NetworkTypeChangeDetector {
    /**
     * Volatile, so a type written on one thread is seen by readers on others. It starts as unknown
     * and keeps the last detected value while no context is held.
     */
    @Volatile
    private var networkType = NetworkType.NETWORK_TYPE_UNKNOWN

    @JvmStatic
    fun getNetworkType(): NetworkType {
        SdkContextHolder.context?.let(::updateNetworkInfo)
        return networkType
    }

    @JvmStatic
    fun updateNetworkInfo(context: Context) {
        // A SecurityException, for example one caused by a missing ACCESS_NETWORK_STATE, is caught
        // here and stored as unknown.
        networkType = runCatching { detectNetworkType(context) }.getOrDefault(NetworkType.NETWORK_TYPE_UNKNOWN)
    }

    private fun detectNetworkType(context: Context): NetworkType {
        val connectivityManager = DeviceUtils.getConnectivityManager(context) ?: return NetworkType.NETWORK_TYPE_UNKNOWN
        // No active network means the device is offline, whereas missing capabilities only mean
        // the type is unknown.
        val network = connectivityManager.activeNetwork ?: return NetworkType.NETWORK_TYPE_OFFLINE
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return NetworkType.NETWORK_TYPE_UNKNOWN
        // Order matters: a VPN over Wi-Fi reports VPN, and a network with both Wi-Fi and cellular
        // transports reports Wi-Fi.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> NetworkType.NETWORK_TYPE_VPN
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.NETWORK_TYPE_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.NETWORK_TYPE_ETHERNET
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> getCellularType(context)
            else -> NetworkType.NETWORK_TYPE_OTHER
        }
    }

    // Reading the radio's type needs READ_PHONE_STATE on newer devices; without it the type stays
    // unknown.
    @Suppress("DEPRECATION")
    private fun getCellularType(context: Context): NetworkType {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // A missing TelephonyManager or a thrown exception gives null. Null falls to
        // NETWORK_TYPE_CELLULAR_UNKNOWN, as does any code not listed, such as
        // NETWORK_TYPE_UNKNOWN.
        return when (runCatching { telephonyManager?.dataNetworkType }.getOrNull()) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM,
            -> NetworkType.NETWORK_TYPE_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA,
            -> NetworkType.NETWORK_TYPE_3G
            // IWLAN is counted together with LTE as 4G.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkType.NETWORK_TYPE_4G
            // NR is the only code that maps to 5G, and it is reported as standalone.
            TelephonyManager.NETWORK_TYPE_NR -> NetworkType.NETWORK_TYPE_5G_SA
            else -> NetworkType.NETWORK_TYPE_CELLULAR_UNKNOWN
        }
    }
}
