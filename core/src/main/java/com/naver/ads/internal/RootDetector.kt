/*
 * Combines three independent signs of root; checks run in order and stop at the first that holds.
 */
package com.naver.ads.internal

import android.content.Context
import android.os.Build
import java.io.File

/**
 * Tells whether the device is rooted: a test-keys build, an su binary on the usual paths, or a
 * superuser app installed.
 */
internal class RootDetector(private val context: Context) {
    /**
     * A null Build.TAGS counts as no sign. A package that is not installed makes getPackageInfo
     * throw, and runCatching turns that into false.
     */
    fun isRooted(): Boolean = Build.TAGS?.contains("test-keys") == true ||
        SU_PATHS.any { File(it).exists() } ||
        ROOT_PACKAGES.any { runCatching { context.packageManager.getPackageInfo(it, 0) }.isSuccess }

    private companion object {
        val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/data/local/su", "/su/bin/su", "/system/app/Superuser.apk",
        )
        val ROOT_PACKAGES = listOf("com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su")
    }
}
