/*
 * Reads device, display, locale, location, network and package facts through Android system
 * services. Most getters catch failures or stop at a null service; getApplicationInfo instead
 * throws. Sizes in dp come from pixel sizes through the private toDp. Real sizes come from
 * getRealSize on the default display.
 */
package com.naver.ads.util

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.TypedValue
import android.view.WindowManager
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Facts about the device, its display, locale, network and the app's package. Each getter gives
 * null when the fact cannot be read.
 */
@Suppress("DEPRECATION")
object DeviceUtils {
    /**
     * A heuristic over Build strings: any single match returns true. So a device whose fingerprint
     * starts with "generic", or whose model contains "Emulator", is treated as an emulator.
     */
    @JvmStatic
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
            Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            Build.PRODUCT == "google_sdk"

    @JvmStatic
    fun getLocale(context: Context): Locale? = runCatching { context.resources.configuration.locales[0] }.getOrNull()

    @JvmStatic
    fun getLanguage(context: Context): String? = getLocale(context)?.language

    @JvmStatic
    fun getCountry(context: Context): String? = getLocale(context)?.country

    /**
     * Density is the dp scale: 1.0 at 160 dpi and 2.0 at 320 dpi.
     */
    @JvmStatic
    fun getDisplayMetricsDensity(context: Context): Float? = context.resources?.displayMetrics?.density

    /**
     * These come from the resources' display metrics, which may leave out system decorations; the
     * Real getters report the whole display.
     */
    @JvmStatic
    fun getScreenWidthInPixels(context: Context): Int? = context.resources?.displayMetrics?.widthPixels

    @JvmStatic
    fun getScreenHeightInPixels(context: Context): Int? = context.resources?.displayMetrics?.heightPixels

    /**
     * Pixels are divided by density and rounded; for example, 1080 px at 2.625 gives 411.
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int? = toDp(context, getScreenWidthInPixels(context))

    @JvmStatic
    fun getScreenHeight(context: Context): Int? = toDp(context, getScreenHeightInPixels(context))

    @JvmStatic
    fun getRealScreenWidthInPixels(context: Context): Int? = getRealSize(context)?.x

    @JvmStatic
    fun getRealScreenHeightInPixels(context: Context): Int? = getRealSize(context)?.y

    @JvmStatic
    fun getRealScreenWidth(context: Context): Int? = toDp(context, getRealScreenWidthInPixels(context))

    @JvmStatic
    fun getRealScreenHeight(context: Context): Int? = toDp(context, getRealScreenHeightInPixels(context))

    @JvmStatic
    fun getNetworkCarrierName(context: Context): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName

    /**
     * The last known location, only when the app holds a location permission.
     */
    @JvmStatic
    fun getLocation(context: Context): Location? {
        // Either the fine or the coarse permission is enough.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) {
            return null
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return runCatching {
            // Takes the newest fix by time across enabled providers. No fix at all, or a thrown
            // SecurityException, gives null.
            locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }.getOrNull()
    }

    @JvmStatic
    fun getConnectivityManager(context: Context): ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    @JvmStatic
    fun getApplicationName(context: Context): String? =
        runCatching { context.packageManager.getApplicationLabel(context.applicationInfo).toString() }.getOrNull()

    @JvmStatic
    fun getPackageInfo(context: Context): PackageInfo? =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()

    @JvmStatic
    fun getInstallerPackageName(context: Context): String? = runCatching {
        // From API level R on, getInstallSourceInfo is used; earlier levels use the older call. A
        // failure gives null either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            context.packageManager.getInstallerPackageName(context.packageName)
        }
    }.getOrNull()

    /**
     * Unlike the other getters, this one does not catch: NameNotFoundException reaches the caller.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getApplicationInfo(context: Context, flags: Int): ApplicationInfo =
        context.packageManager.getApplicationInfo(context.packageName, flags)

    /**
     * Fills a new MemoryInfo from ActivityManager; the result is null when the service is
     * unavailable.
     */
    @JvmStatic
    fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo? =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.let { activityManager ->
            ActivityManager.MemoryInfo().also(activityManager::getMemoryInfo)
        }

    /**
     * One of Configuration's ORIENTATION_ values.
     */
    @JvmStatic
    fun getOrientation(context: Context): Int? = context.resources?.configuration?.orientation

    /**
     * One of Surface's ROTATION_ values, 0 to 3 for 0, 90, 180 and 270 degrees.
     */
    @JvmStatic
    fun getRotation(context: Context): Int? = getWindowManager(context)?.defaultDisplay?.rotation

    /**
     * applyDimension multiplies dp by density; for example, 16 dp at 2.625 gives 42.0.
     */
    @JvmStatic
    fun dpToPixelsAsFloat(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * Rounds to the nearest whole pixel: 10 dp at 1.5 gives 15, and 1 dp at 2.625 gives 3.
     */
    @JvmStatic
    fun dpToPixels(context: Context, dp: Float): Int = dpToPixelsAsFloat(context, dp).roundToInt()

    /**
     * A null density, a zero density or null pixels all give null, so no division by zero occurs.
     */
    private fun toDp(context: Context, pixels: Int?): Int? =
        getDisplayMetricsDensity(context)?.takeIf { it > 0 }?.let { density -> pixels?.let { (it / density).roundToInt() } }

    private fun getWindowManager(context: Context) = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager

    /**
     * getRealSize fills the Point with the full display size. The result is null when there is no
     * window manager.
     */
    private fun getRealSize(context: Context): Point? =
        getWindowManager(context)?.defaultDisplay?.let { display -> Point().also(display::getRealSize) }
}
