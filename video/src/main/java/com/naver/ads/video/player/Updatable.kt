/*
 * A fun interface, so one lambda can receive the state, progress and mute flag together.
 */
package com.naver.ads.video.player

import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoProgressUpdate

/**
 * A view told of the ad's state, progress and sound as they change.
 */
fun interface Updatable {
    fun update(state: VideoAdState, progressUpdate: VideoProgressUpdate, muted: Boolean)
}
