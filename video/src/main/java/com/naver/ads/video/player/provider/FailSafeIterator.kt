/*
 * Wraps an iterator so that a failing next() logs a warning and returns null instead of throwing,
 * while hasNext passes straight through.
 */
package com.naver.ads.video.player.provider

import com.naver.ads.NasLogger

internal class FailSafeIterator<T>(
    val unsafe: Iterator<T>
) : Iterator<T?> {

    override fun hasNext() = unsafe.hasNext()

    override fun next() = runCatching { unsafe.next() }.onFailure {
        NasLogger.w(
            TAG,
            "failed to create provider. error=%s",
            it
        )
    }.getOrNull()
}
