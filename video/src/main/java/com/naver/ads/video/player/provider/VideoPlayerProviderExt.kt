/*
 * Ranks providers by the package of their runtime class: a package starting with the internal
 * prefix ranks 1 and any other ranks -1, so external providers sort first.
 */
@file:JvmName("VideoPlayerProviderKt")

package com.naver.ads.video.player.provider

internal const val TAG = "VideoPlayerProvider"
internal const val INTERNAL_PACKAGE = "com.naver.ads.internal"

fun Any.packageNameOf(): String {
    return this::class.java.`package`?.name ?: ""
}

fun VideoPlayerProvider.packagePriority(): Int {
    return if (isInternal()) 1 else -1
}

fun VideoPlayerProvider.isInternal(): Boolean {
    return packageNameOf().startsWith(INTERNAL_PACKAGE)
}
