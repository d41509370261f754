/*
 * Builds log reports, stores each one as a cache file, and reads the files back grouped by upload
 * URL. Each create*Report call waits for advertising properties in the background. It then fills a
 * common JSON report with device, app and ad fields, and lets a level-specific block add or
 * overwrite keys. The pretty-printed report becomes requestBody, and the event is written to
 * CacheFileStore under a generated file name. groupByNeloUrl later reads those files by name,
 * rebuilds the events through fromJson and groups them by neloUrl.
 */
package com.naver.ads.internal

import android.content.Context
import android.os.Parcelable
import androidx.annotation.WorkerThread
import com.naver.ads.Nas
import com.naver.ads.NasLogger
import com.naver.ads.NeloReportOptions
import com.naver.ads.deferred.Deferred
import com.naver.ads.inspector.neloevent.NeloErrorCategory
import com.naver.ads.properties.AdvertisingProperties
import com.naver.ads.util.Validate
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.UUID

@Parcelize
internal data class NeloEvent(
    val fileName: String,
    val neloUrl: String,
    val requestBody: String,
) : Parcelable {

    /**
     * Serializes this event to a [JSONObject].
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // Uses the same three keys fromJson reads, so toJson followed by fromJson gives back an
        // equal event.
        return JSONObject().apply {
            put(FILE_NAME_KEY, fileName)
            put(NELO_URL_KEY, neloUrl)
            put(REQUEST_BODY_KEY, requestBody)
        }
    }

    override fun toString(): String {
        // This text is what buildAndWriteEvent writes into the cache file, so a stored file holds
        // this three-key JSON indented by two spaces. If serializing throws, the fixed message is
        // returned instead.
        return runCatching { toJson().toString(2) }
            .getOrDefault("Error forming toString output.")
    }

    companion object {
        private val LOG_TAG: String = NeloEvent::class.java.simpleName
        /**
         * Value written in place of any device, ad or network field that is null or blank.
         */
        const val UNKNOWN = "Unknown"

        /**
         * Keys of the stored wrapper object, not of the request body.
         */
        const val FILE_NAME_KEY = "FILE_NAME"
        const val NELO_URL_KEY = "NELO_URL"
        const val REQUEST_BODY_KEY = "REQUEST_BODY"

        /**
         * Keys written inside the request body itself, either by buildAndWriteEvent or by the
         * report-specific blocks.
         */
        const val TXT_TOKEN_KEY = "txtToken"
        const val PROJECT_VERSION_KEY = "projectVersion"
        const val PLATFORM_KEY = "platform"
        const val LOG_LEVEL_KEY = "logLevel"
        const val LOG_SOURCE_KEY = "logSource"
        const val LOG_TIME_KEY = "logTime"

        const val DMP_DATA_KEY = "DmpData"
        const val NELO_SDK_KEY = "NeloSDK"

        const val LOG_TYPE_KEY = "logType"
        const val ULOG_ID_KEY = "@ulogId"
        const val BODY_KEY = "body"
        const val DEVICE_ID_KEY = "DeviceId"
        const val USER_ID_KEY = "UserId"
        const val NETWORK_TYPE_KEY = "NetworkType"
        const val LOCALE_KEY = "Locale"
        const val CARRIER_KEY = "Carrier"
        const val ROOTED_KEY = "Rooted"
        const val COUNTRY_CODE_KEY = "CountryCode"
        const val DEVICE_MODEL_KEY = "DeviceModel"
        const val MANUFACTURER_KEY = "manufacturer"
        const val EXCEPTION_KEY = "Exception"
        const val CAUSE_KEY = "Cause"
        const val ERROR_CATEGORY_KEY = "errorCategory"

        const val PRIVATE_DNS_ACTIVE_KEY = "privateDnsActive"
        const val PRIVATE_DNS_SERVER_NAME_KEY = "privateDnsServerName"
        const val VPN_IN_USE_KEY = "vpnInUse"

        const val SCREEN_WIDTH_KEY = "screenWidth"
        const val SCREEN_HEIGHT_KEY = "screenHeight"

        const val NAS_VERSION_KEY = "nasVersion"
        const val APP_NAME_KEY = "appName"
        const val APP_VERSION_KEY = "appVersion"
        const val APP_PACKAGE_NAME_KEY = "appPackageName"
        const val APP_INSTALLER_PACKAGE_NAME_KEY = "appInstallerPackageName"

        const val IS_EMULATOR_KEY = "isEmulator"
        const val BREADCRUMBS_KEY = "breadcrumbs"

        const val AD_ID_KEY = "adId"
        const val IS_LIMIT_AD_TRACKING_ENABLED_KEY = "isLimitAdTrackingEnabled"
        const val APP_SET_ID_KEY = "appSetId"

        @JvmStatic
        @WorkerThread
        fun groupByNeloUrl(files: List<File>): Map<String, List<NeloEvent>> {
            // Every file is read from storage, so calls on the main thread are rejected.
            Validate.checkNotMainThread()

            // Only file.name is passed to CacheFileStore, so lookup goes by name and ignores the
            // directory. Files that cannot be read or parsed are skipped. groupBy keeps the input
            // order within each URL's list.
            return files
                .mapNotNull { file -> CacheFileStore.readJson(file.name)?.let { fromJson(it) } }
                .groupBy { it.neloUrl }
        }

        @JvmStatic
        fun fromJson(jsonObject: JSONObject): NeloEvent? {
            // A missing key makes getString throw a JSONException. That failure is logged as a
            // warning and turned into null, so one bad file never stops a batch.
            return runCatching {
                NeloEvent(
                    fileName = jsonObject.getString(FILE_NAME_KEY),
                    neloUrl = jsonObject.getString(NELO_URL_KEY),
                    requestBody = jsonObject.getString(REQUEST_BODY_KEY),
                )
            }.onFailure { exception ->
                NasLogger.w(LOG_TAG, "Failed to unmarshall NeloEvent. ${exception.message}")
            }.getOrNull()
        }

        /**
         * Fatal report: adds a device dump built from the throwable, its message as body, its
         * cause and a snapshot of breadcrumbs as a string.
         */
        @JvmStatic
        fun createCrashReport(
            context: Context, neloReportOptions: NeloReportOptions, throwable: Throwable
        ): Deferred<NeloEvent> =
            createReport(neloReportOptions, CacheFileStore.crashLogPrefix) { report ->
                report.put(LOG_LEVEL_KEY, "FATAL")
                report.put(LOG_SOURCE_KEY, "CrashDump")
                report.put(DMP_DATA_KEY, DeviceInfo.buildDeviceReport(context, throwable))
                report.put(BODY_KEY, throwable.message)
                report.put(CAUSE_KEY, throwable.describeCause())
                report.put(BREADCRUMBS_KEY, NeloLogReporter.getEventSink().breadcrumbs().toString())
            }

        /**
         * Error report: adds the category key, the full stack trace, the message, the cause and
         * the breadcrumbs.
         */
        @JvmStatic
        fun createErrorReport(
            neloReportOptions: NeloReportOptions,
            errorCategory: NeloErrorCategory,
            throwable: Throwable,
            data: Map<String, String>
        ): Deferred<NeloEvent> =
            createReport(neloReportOptions, CacheFileStore.errorLogPrefix) { report ->
                report.put(LOG_LEVEL_KEY, "ERROR")
                report.put(ERROR_CATEGORY_KEY, errorCategory.key)
                report.put(EXCEPTION_KEY, throwable.stackTraceToString())
                report.put(BODY_KEY, throwable.message)
                report.put(CAUSE_KEY, throwable.describeCause())
                report.put(BREADCRUMBS_KEY, NeloLogReporter.getEventSink().breadcrumbs().toString())
                // The caller's data is put last, so any of its keys replaces earlier ones. For
                // example, data containing logLevel to INFO overrides ERROR.
                data.forEach { (key, value) -> report.put(key, value) }
            }

        @JvmStatic
        fun createNormalReport(
            neloReportOptions: NeloReportOptions,
            message: String,
            data: Map<String, String>
        ): Deferred<NeloEvent> =
            createReport(neloReportOptions, CacheFileStore.normalLogPrefix) { report ->
                report.put(LOG_LEVEL_KEY, "DEBUG")
                report.put(BODY_KEY, message)
                // Applied after logLevel and body, so data can overwrite either of them.
                data.forEach { (key, value) -> report.put(key, value) }
            }

        /**
         * Chains the report build onto the advertising-property load and runs it as a background
         * continuation. Whatever buildAndWriteEvent throws, such as the failed-write check, is
         * raised inside that continuation.
         */
        fun createReport(
            neloReportOptions: NeloReportOptions,
            fileNamePrefix: String,
            block: (JSONObject) -> Unit
        ): Deferred<NeloEvent> {
            return SdkContextHolder.loadAdvertisingProperties().continueWithInBackground { task ->
                buildAndWriteEvent(fileNamePrefix, neloReportOptions, block, task)
            }
        }

        private fun buildAndWriteEvent(
            fileNamePrefix: String,
            options: NeloReportOptions,
            block: (JSONObject) -> Unit,
            deferred: Deferred<AdvertisingProperties>,
        ): NeloEvent {
            // A failed or null load does not stop the report; the default properties fill the ad
            // fields instead.
            val advertisingProperties = if (deferred.isSuccessful) {
                deferred.result ?: AdvertisingPropertiesImpl.DEFAULT
            } else {
                AdvertisingPropertiesImpl.DEFAULT
            }
            val applicationProperties = Nas.getApplicationProperties()
            val deviceProperties = Nas.getDeviceProperties()
            val userId = IdentifierStore.userIdFlag.value
            // When the advertiser id is null or equals the excluded constant, the user id is used
            // both as the device id and as the @ulogId prefix.
            val deviceId = advertisingProperties.advertiserId?.takeUnless { it == "00000000-0000-0000-0000-000000000000" } ?: userId

            // Without a network state crawler, private DNS is reported as inactive and its server
            // name as Unknown.
            val (privateDnsActive: Boolean, privateDnsServerName: String?) = NeloLogReporter.getNetworkState()?.getProperties()
                ?.let { it.privateDnsActive to it.privateDnsServerName }
                ?: (false to null)

            // Missing screen sizes become Unknown, so both fields are always sent as strings,
            // never as numbers.
            val width = deviceProperties.screenWidthInPixels?.toString() ?: UNKNOWN
            val height = deviceProperties.screenHeightInPixels?.toString() ?: UNKNOWN
            // One timestamp serves both logTime and the seconds part of the file name.
            val time = System.currentTimeMillis()
            val report = JSONObject().apply {
                put(TXT_TOKEN_KEY, options.neloTextToken)
                put(PROJECT_VERSION_KEY, options.projectVersion)
                put(PLATFORM_KEY, DeviceInfo.androidVersion)
                put(LOG_TIME_KEY, time)
                put(NELO_SDK_KEY, "http-sdk_0.0.1")
                put(LOG_TYPE_KEY, "nelo2-log")
                // The device id joined with a fresh UUID gives every report its own log id, even
                // when two share a device.
                put(ULOG_ID_KEY, "$deviceId-${UUID.randomUUID()}")
                put(DEVICE_ID_KEY, deviceId)
                put(USER_ID_KEY, userId)
                put(NETWORK_TYPE_KEY, DeviceInfo.networkTypeName)
                put(LOCALE_KEY, deviceProperties.locale?.language ?: UNKNOWN)
                // Null and blank carrier names both become Unknown.
                put(CARRIER_KEY, deviceProperties.networkCarrierName.takeUnless { it.isNullOrBlank() } ?: UNKNOWN)
                put(ROOTED_KEY, if (deviceProperties.isDeviceRooted) "Rooted" else "Not Rooted")
                put(COUNTRY_CODE_KEY, deviceProperties.country ?: UNKNOWN)
                put(DEVICE_MODEL_KEY, deviceProperties.deviceModel)
                put(MANUFACTURER_KEY, deviceProperties.manufacturer)
                put(NAS_VERSION_KEY, "1.15.0")
                put(APP_NAME_KEY, applicationProperties.name)
                put(APP_VERSION_KEY, applicationProperties.version)
                put(APP_PACKAGE_NAME_KEY, applicationProperties.packageName)
                put(APP_INSTALLER_PACKAGE_NAME_KEY, applicationProperties.installerPackageName)
                put(IS_EMULATOR_KEY, deviceProperties.isEmulator)
                put(AD_ID_KEY, advertisingProperties.advertiserId ?: UNKNOWN)
                put(IS_LIMIT_AD_TRACKING_ENABLED_KEY, advertisingProperties.isLimitAdTracking)
                put(APP_SET_ID_KEY, advertisingProperties.appSetId ?: UNKNOWN)
                put(PRIVATE_DNS_ACTIVE_KEY, privateDnsActive)
                put(PRIVATE_DNS_SERVER_NAME_KEY, privateDnsServerName ?: UNKNOWN)
                put(VPN_IN_USE_KEY, ConnectionTracker.isVpnInUse)
                put(SCREEN_WIDTH_KEY, width)
                put(SCREEN_HEIGHT_KEY, height)
                // Extras go in after the common fields, so an extra can replace any of them. The
                // block runs after extras and can replace those in turn.
                for ((key, value) in options.extras) {
                    put(key, value)
                }
            }.also(block)

            // Pretty-printed with a two-space indent; this exact text is what is stored and later
            // read back as requestBody.
            val requestBody = report.toString(2)
            // Whole seconds, then a random id: a logTime of 12345678 ms with prefix
            // "nelo_crash_log_" gives "nelo_crash_log_12345-<uuid>.json", so reports made within
            // one second keep files of their own.
            val fileName = "$fileNamePrefix${time / 1000}-${UUID.randomUUID()}.json"
            val event = NeloEvent(fileName, options.neloUrl, requestBody)
            // Throws unless the write succeeds, so no event is returned without its file.
            val taskResult = CacheFileStore.writeFile(fileName, event.toString())
            check(taskResult) { "Failed to write the crash event file. fileName: $fileName" }
            return event
        }
    }
}
