package com.naver.ads.video

import android.content.Context
import android.os.Handler
import com.naver.ads.internal.video.AndroidAudioFocusManager

/**
 * An interface for managing audio focus for video ads playback.
 * This interface handles audio focus requests and callbacks for different audio focus states.
 *
 * @see AudioFocusChangeCallbacks
 * @see AndroidAudioFocusManager
 */
interface AudioFocusManager {

    /**
     * Callbacks for audio focus changes.
     * Implement this interface to receive notifications about audio focus state changes.
     */
    interface AudioFocusChangeCallbacks {
        /**
         * Called when audio focus has been lost.
         */
        fun onAudioFocusLoss()

        /**
         * Called when no audio focus is held.
         */
        fun onAudioFocusNone()
    }

    /**
     * Callbacks notified of audio focus changes, or null if none are set.
     */
    val audioFocusChangeCallbacks: AudioFocusChangeCallbacks?

    /**
     * Enables the audio focus manager and sets up the callbacks for focus changes.
     * This should be called before any focus requests are made.
     *
     * @param callback The callbacks to be notified of audio focus state changes
     */
    fun enable(callback: AudioFocusChangeCallbacks)

    /**
     * Disables the audio focus manager and cleans up resources.
     * This should be called when the audio focus manager is no longer needed.
     */
    fun disable()

    /**
     * Requests audio focus for the video ad playback.
     * This should be called before starting media playback to ensure proper audio focus handling.
     */
    fun requestAudioFocus()

    /**
     * Abandons audio focus if it was previously acquired.
     * This should be called when audio playback ends to allow other apps to play audio.
     */
    fun abandonAudioFocusIfHeld()

    /**
     * Each call returns a new instance. Nothing is cached or shared, so every caller that needs
     * focus handling gets its own manager and must enable and disable it separately.
     */
    companion object {
        /**
         * Creates a new instance of [AudioFocusManager] with the default implementation.
         *
         * @param context The application context
         * @param eventHandler The handler to dispatch audio focus change events on the desired thread
         * @return A new [AudioFocusManager] instance
         */
        @JvmStatic
        fun create(
            context: Context,
            eventHandler: Handler,
        ): AudioFocusManager {
            // The handler is passed through unchanged, so focus changes are reported on the thread
            // that handler belongs to. Pass a handler for the thread that is allowed to touch the
            // player.
            return AndroidAudioFocusManager(
                context = context,
                eventHandler = eventHandler,
            )
        }
    }
}
