/*
 * A fun interface, so a lambda can take each VideoAdError.
 */
package com.naver.ads.video

fun interface VideoAdErrorListener {
    fun onAdError(adError: VideoAdError)
}
