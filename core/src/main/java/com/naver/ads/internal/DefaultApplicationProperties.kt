/*
 * Holds the host app's name, version, package name and installer package name as an immutable
 * ApplicationProperties snapshot, where any field may be null; fromContext fills it from a
 * Context.
 */
package com.naver.ads.internal

import android.content.Context

import com.naver.ads.properties.ApplicationProperties
import com.naver.ads.util.DeviceUtils

internal data class DefaultApplicationProperties(
    override val name: String? = null,
    override val version: String? = null,
    override val packageName: String? = null,
    override val installerPackageName: String? = null,
) : ApplicationProperties {

    companion object {
        fun fromContext(context: Context): DefaultApplicationProperties {
            val name = DeviceUtils.getApplicationName(context)
            // Version and package name both come from this one package info lookup, so when it is
            // null both stay null.
            val packageInfo = DeviceUtils.getPackageInfo(context)
            val version = packageInfo?.versionName
            val packageName = packageInfo?.packageName
            val installerPackageName = DeviceUtils.getInstallerPackageName(context)
            return DefaultApplicationProperties(name, version, packageName, installerPackageName)
        }
    }
}
