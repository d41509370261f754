/*
 * Builds a plain-text diagnostic report for a thrown error from build constants, memory, disk and
 * display readings, and exposes the OS version and network type as short strings.
 * buildDeviceReport is the only caller of the private helpers and appends their output in a fixed
 * order, ending with the stack trace. Each helper either returns null, which drops its line, or
 * returns fallback text, so a failing reading does not abort the report.
 */
package com.naver.ads.internal

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Debug
import android.os.Environment
import android.os.StatFs
import android.view.Surface

import com.naver.ads.inspector.deviceevent.NetworkType
import com.naver.ads.network.NetworkTypeChangeDetector
import com.naver.ads.util.DeviceUtils

/**
 * Suppresses warnings from deprecated platform fields read below, such as Build.CPU_ABI.
 */
@Suppress("DEPRECATION")
internal object DeviceInfo {

    /**
     * Divisor for the byte counts from Runtime, MemoryInfo and StatFs; Debug.MemoryInfo values are
     * already in kB and are printed as they are.
     */
    private const val KB = 1024L

    /**
     * Each field goes on its own newline-terminated line. The runtime and debug memory lines are
     * left out when their helper returns null, while the memory, disk and display lines are always
     * present. The stack trace comes last, with no trailing newline.
     */
    @JvmStatic
    fun buildDeviceReport(context: Context, throwable: Throwable): String {
        val sb = StringBuilder()
        sb.append("Product: ").append(Build.PRODUCT).append('\n')
        sb.append("CPU_ABI: ").append(Build.CPU_ABI).append('\n')
        sb.append("TAGS: ").append(Build.TAGS).append('\n')
        sb.append("VERSION_CODES.BASE: ").append(Build.VERSION_CODES.BASE).append('\n')
        sb.append("MODEL: ").append(Build.MODEL).append('\n')
        sb.append("SDK: ").append(Build.VERSION.SDK_INT).append('\n')
        sb.append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append('\n')
        sb.append("DEVICE: ").append(Build.DEVICE).append('\n')
        sb.append("DISPLAY: ").append(Build.DISPLAY).append('\n')
        sb.append("BRAND: ").append(Build.BRAND).append('\n')
        sb.append("BOARD: ").append(Build.BOARD).append('\n')
        sb.append("FINGERPRINT: ").append(Build.FINGERPRINT).append('\n')
        // The package line is written only when the context reports a non-blank package name.
        context.packageName?.takeIf { it.isNotBlank() }?.let {
            sb.append("PACKAGE: ").append(it).append('\n')
        }
        sb.append("ID: ").append(Build.ID).append('\n')
        sb.append("MANUFACTURER: ").append(Build.MANUFACTURER).append('\n')
        sb.append("USER: ").append(Build.USER).append('\n')
        getRuntimeMemoryInfo()?.let {
            sb.append(it).append('\n')
        }
        sb.append(getMemoryInfoText(context)).append('\n')
        getDebugMemoryInfo()?.let {
            sb.append(it).append('\n')
        }
        sb.append(getDiskInfo()).append('\n')
        sb.append(getDisplayInfo(context)).append('\n')
        sb.append(throwable.stackTraceToString())

        return sb.toString()
    }

    @JvmStatic
    val androidVersion: String
        get() = "Android " + Build.VERSION.RELEASE

    /**
     * The when has no else branch, so every NetworkType value must be matched by name; a new
     * constant stops this from compiling until it is mapped.
     */
    @JvmStatic
    val networkTypeName: String
        get() = when (NetworkTypeChangeDetector.getNetworkType()) {
            NetworkType.NETWORK_TYPE_UNKNOWN -> "Unknown"
            NetworkType.NETWORK_TYPE_OFFLINE -> "No Connection"
            NetworkType.NETWORK_TYPE_2G,
            NetworkType.NETWORK_TYPE_3G,
            NetworkType.NETWORK_TYPE_4G,
            NetworkType.NETWORK_TYPE_5G_SA,
            NetworkType.NETWORK_TYPE_5G_NSA,
            NetworkType.NETWORK_TYPE_CELLULAR_UNKNOWN,
                -> "Cellular"

            NetworkType.NETWORK_TYPE_WIFI -> "Wi-Fi"
            NetworkType.NETWORK_TYPE_ETHERNET -> "Ethernet"
            NetworkType.NETWORK_TYPE_OTHER -> "Other"
            NetworkType.NETWORK_TYPE_VPN -> "Vpn"
        }

    /**
     * Returns null on any Throwable, so the report simply omits this line.
     */
    private fun getRuntimeMemoryInfo(): String? {
        return try {
            val runtime = Runtime.getRuntime()
            val totalMem = runtime.totalMemory() / KB
            val freeMem = runtime.freeMemory() / KB
            // Used memory is derived from the already truncated kB values. For example, 8,388,608
            // bytes total and 2,097,152 free give 8192 − 2048 = 6144 kB.
            val usedMem = totalMem - freeMem

            "[Runtime memory] total: " + totalMem + "kB, " +
                    "used: " + usedMem + "kB, " +
                    "free: " + freeMem + "kB"
        } catch (ignore: Throwable) {
            null
        }
    }

    /**
     * Unlike the runtime and debug helpers, this never returns null; a missing MemoryInfo yields a
     * fixed placeholder line.
     */
    private fun getMemoryInfoText(context: Context): String {
        val memoryInfo = DeviceUtils.getMemoryInfo(context)
        return if (memoryInfo != null) {
            "[MemoryInfo] availMem: " + (memoryInfo.availMem / KB).toInt() + "kB" +
                    ", lowMemory: " + memoryInfo.lowMemory
        } else {
            "[MemoryInfo] No Information"
        }
    }

    private fun getDebugMemoryInfo(): String? {
        return try {
            val debugMemoryInfo = Debug.MemoryInfo()
            // Fills the freshly created MemoryInfo in place, so its fields are read only after
            // this call.
            Debug.getMemoryInfo(debugMemoryInfo)

            buildString {
                append("[Debug.MemoryInfo] ")
                append("dalvikPss: ").append(debugMemoryInfo.dalvikPss).append("kB")
                append(", dalvikPrivateDirty: ").append(debugMemoryInfo.dalvikPrivateDirty).append("kB")
                append(", dalvikSharedDirty: ").append(debugMemoryInfo.dalvikSharedDirty).append("kB")
                append(", nativePss: ").append(debugMemoryInfo.nativePss).append("kB")
                append(", nativePrivateDirty: ").append(debugMemoryInfo.nativePrivateDirty).append("kB")
                append(", nativeSharedDirty: ").append(debugMemoryInfo.nativeSharedDirty).append("kB")
                append(", otherPss: ").append(debugMemoryInfo.otherPss).append("kB")
                append(", otherPrivateDirty: ").append(debugMemoryInfo.otherPrivateDirty).append("kB")
                append(", otherSharedDirty: ").append(debugMemoryInfo.otherSharedDirty).append("kB")
            }
        } catch (ignore: Throwable) {
            null
        }
    }

    /**
     * A null data directory and any Throwable both collapse to null, and the trailing elvis turns
     * either one into the No information line.
     */
    private fun getDiskInfo(): String {
        return try {
            val dataDirectory = Environment.getDataDirectory()
            dataDirectory?.let {
                val stat = StatFs(it.path)
                // Block counts are multiplied by the block size before dividing by KB, so whole
                // bytes are kept until the end. For example, 1000 blocks of 4096 bytes give
                // 4,096,000 / 1024 = 4000 kB.
                val blockSize = stat.blockSizeLong
                val totalBlockCount = stat.blockCountLong
                val availableBlockCount = stat.availableBlocksLong

                "[DiskInfo.Internal Disk] total: " + totalBlockCount * blockSize / KB + "kB, " +
                        "used: " + (totalBlockCount - availableBlockCount) * blockSize / KB + "kB, " +
                        "free: " + availableBlockCount * blockSize / KB + "kB"
            }
        } catch (ignore: Throwable) {
            null
        } ?: "[DiskInfo.Internal Disk] No information"
    }

    private fun getDisplayInfo(context: Context): String {
        val width: Int? = DeviceUtils.getScreenWidthInPixels(context)
        val height: Int? = DeviceUtils.getScreenHeightInPixels(context)
        // Any value other than landscape or portrait prints as an empty string.
        val orientation = when (DeviceUtils.getOrientation(context)) {
            Configuration.ORIENTATION_LANDSCAPE -> "LANDSCAPE"
            Configuration.ORIENTATION_PORTRAIT -> "PORTRAIT"
            else -> ""
        }
        // A null rotation prints as empty, while an unexpected value keeps its number, so 5
        // becomes ROTATION_UNKNOWN_5.
        val rotation = when (val rotationValue = DeviceUtils.getRotation(context)) {
            Surface.ROTATION_0 -> "ROTATION_0"
            Surface.ROTATION_90 -> "ROTATION_90"
            Surface.ROTATION_180 -> "ROTATION_180"
            Surface.ROTATION_270 -> "ROTATION_270"
            null -> ""
            else -> "ROTATION_UNKNOWN_" + rotationValue
        }

        // A null width or height is printed as an empty value rather than as the text null.
        return "[Display] " +
                "0.height: " + (height ?: "") +
                ", 0.width: " + (width ?: "") +
                ", 0.rotation: " + rotation +
                ", 0.orientation: " + orientation
    }
}
