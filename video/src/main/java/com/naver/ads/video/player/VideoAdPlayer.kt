package com.naver.ads.video.player

import com.naver.ads.video.VideoAdPlayError
import com.naver.ads.video.vast.ResolvedAdMediaInfo
import com.naver.ads.video.vast.ResolvedAdPodInfo

/**
 * Player used to play video ads.
 */
public interface VideoAdPlayer : AdProgressProvider, VolumeProvider {
    /**
     * Adds a listener.
     */
    public fun addListener(listener: VideoAdPlayerListener)

    /**
     * Removes a listener.
     */
    public fun removeListener(listener: VideoAdPlayerListener)

    /**
     * Loads a media.
     */
    public fun loadAd(adMediaInfo: ResolvedAdMediaInfo, adPodInfo: ResolvedAdPodInfo)

    /**
     * Pauses the media.
     */
    public fun pauseAd(adMediaInfo: ResolvedAdMediaInfo)

    /**
     * Plays the media.
     */
    public fun playAd(adMediaInfo: ResolvedAdMediaInfo)

    /**
     * Stops playback and stops buffering.
     */
    public fun stopAd(adMediaInfo: ResolvedAdMediaInfo)

    /**
     * Seeks to a position.
     */
    public fun seekTo(adMediaInfo: ResolvedAdMediaInfo, positionMillis: Long)

    /**
     * Releases the player and internal resources.
     */
    public fun release()

    /**
     * Mutes or unmutes playback.
     */
    public fun mute(mute: Boolean)

    /**
     * Retrieves mute status. See [mute] for the details.
     */
    public fun isMuted(): Boolean

    /**
     * Check whether the playback has reached the ended state.
     *
     * Returns true if the playback is in the ended state, otherwise false.
     */
    public fun isEnded(): Boolean

    /**
     * Listener to interact with the [VideoAdPlayer].
     */
    public interface VideoAdPlayerListener {
        /**
         * This is the only callback without a ResolvedAdMediaInfo argument.
         */
        public fun onContentComplete()
        /**
         * Every media callback carries the ResolvedAdMediaInfo it refers to. A listener can then
         * tell which loaded media an event belongs to.
         */
        public fun onBuffering(adMediaInfo: ResolvedAdMediaInfo)
        public fun onPlay(adMediaInfo: ResolvedAdMediaInfo)
        public fun onPrepared(adMediaInfo: ResolvedAdMediaInfo)

        public fun onResume(adMediaInfo: ResolvedAdMediaInfo)

        public fun onPause(adMediaInfo: ResolvedAdMediaInfo)
        public fun onEnded(adMediaInfo: ResolvedAdMediaInfo)
        /**
         * Playback failures arrive here with the media that failed, not through an exception from
         * loadAd or playAd.
         */
        public fun onError(
            adMediaInfo: ResolvedAdMediaInfo,
            error: VideoAdPlayError,
        )

        /**
         * muted carries the new mute state, reported against the media it applies to.
         */
        public fun onMuteChanged(adMediaInfo: ResolvedAdMediaInfo, muted: Boolean)
    }
}
