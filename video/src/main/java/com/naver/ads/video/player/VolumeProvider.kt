/*
 * A fun interface; the test's player always answers 100.
 */
package com.naver.ads.video.player

fun interface VolumeProvider {
    /** The volume in percent. */
    fun getVolume(): Int
}
