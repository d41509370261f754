package com.naver.ads.video

import com.naver.ads.video.vast.SelectedAd

/**
 * Interface representing events related to video ads playback.
 */
interface VideoAdEvent {
    /**
     * The ad associated with this event, if applicable.
     */
    val ad: SelectedAd?

    /**
     * The type of the ad event.
     */
    val type: VideoAdEventType

    /**
     * A map of additional data related to the event.
     * Both keys and values are strings.
     */
    val adData: Map<String, String>

    /**
     * Listener interface for receiving video ad events.
     */
    fun interface VideoAdEventListener {
        // As a fun interface, this can be supplied as a lambda from Kotlin.
        fun onVideoAdEvent(event: VideoAdEvent)
    }
}
