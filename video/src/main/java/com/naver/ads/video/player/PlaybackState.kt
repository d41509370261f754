package com.naver.ads.video.player

import java.util.EnumSet

/**
 * Indicate whether is in playing state
 */
enum class PlaybackState {
    /**
     * Playback has not been initiated
     */
    IDLE,

    /**
     * Playback is preparing
     */
    PREPARING,

    /**
     * Playback is prepared
     */
    PREPARED,

    /**
     * Playback is playing
     */
    PLAYING,

    /**
     * Playback is paused
     */
    PAUSED,

    /**
     * Playback is ended
     */
    ENDED;

    companion object {
        @JvmStatic
        fun isInPlaybackState(state: PlaybackState?): Boolean {
            // IDLE and PREPARING count as not in playback. A null state returns false because
            // EnumSet.contains(null) is false.
            val inPlaybackState = EnumSet.of(PREPARED, PLAYING, PAUSED, ENDED)
            return inPlaybackState.contains(state)
        }
    }
}
