/*
 * One of the four values is handed to Updatable.update with each change.
 */
package com.naver.ads.video

/**
 * The state of the ad in play, as the views over it are told.
 */
enum class VideoAdState {
    STATE_NONE,
    STATE_PLAYING,
    STATE_PAUSED,
    STATE_ENDED,
}
