/*
 * A fun interface that reports the current ad's progress on each call.
 */
package com.naver.ads.video.player

import com.naver.ads.video.VideoProgressUpdate

fun interface AdProgressProvider {
    fun getAdProgress(): VideoProgressUpdate
}
