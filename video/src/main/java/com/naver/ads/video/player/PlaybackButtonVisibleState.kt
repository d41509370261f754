/*
 * Sealed set of playback button visibility states, where only Show carries a last-update time in
 * milliseconds.
 */
package com.naver.ads.video.player

sealed interface PlaybackButtonVisibleState {
    object Hide : PlaybackButtonVisibleState
    object HideWithAnimation : PlaybackButtonVisibleState
    data class Show(val lastUpdateTimeMillis: Long) : PlaybackButtonVisibleState
}
