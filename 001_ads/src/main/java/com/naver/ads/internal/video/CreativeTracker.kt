package com.naver.ads.internal.video

import android.os.Parcelable
import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.player.ClickTrackingProvider
import com.naver.ads.video.player.ImpressionTrackingProvider
import com.naver.ads.video.vast.ResolvedCreative
import com.naver.ads.video.vast.ResolvedIcon
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.ResolvedNonLinear
import com.naver.ads.video.vast.raw.Tracking
import com.naver.ads.video.vast.raw.VastEvent
import com.naver.ads.video.vast.raw.VastEvent.*
import kotlinx.parcelize.Parcelize

/**
 * Holds the tracking URLs of one creative. One-time events are removed after they fire, so each
 * fires at most once for this instance.
 */
@Parcelize
internal class CreativeTracker(val creative: ResolvedCreative) :
    Parcelable {

    private val clickTrackingUrls = mutableListOf<String>()
    private val trackingEvents = mutableListOf<Tracking>()

    /**
     * Starts at Long.MIN_VALUE so the first progress update can never look like a rewind.
     */
    private var lastProgressMillis = Long.MIN_VALUE

    init {
        // The creative must implement ClickTrackingProvider, or this cast throws.
        clickTrackingUrls.addAll((creative as ClickTrackingProvider).clickTrackingUrlTemplates)
        // This is a private copy, so removing fired entries never changes the creative's own list.
        trackingEvents.addAll(creative.trackingEvents)
    }

    private var trackerListener: VideoAdTracker.TrackerListener? = null

    private var started = false
    private var firstQuartileSent = false
    private var midPointSent = false
    private var thirdQuartileSent = false

    fun setTrackerListener(listener: VideoAdTracker.TrackerListener?) {
        trackerListener = listener
    }

    fun trackMute(macros: Map<String, String>) {
        fireEvent(MUTE, macros)
    }

    fun trackUnmute(macros: Map<String, String>) {
        fireEvent(UNMUTE, macros)
    }

    fun trackPause(macros: Map<String, String>) {
        fireEvent(PAUSE, macros)
    }

    fun trackResume(macros: Map<String, String>) {
        fireEvent(RESUME, macros)
    }

    fun trackRewind(macros: Map<String, String>) {
        fireEvent(REWIND, macros)
    }

    fun trackSkip(macros: Map<String, String>) {
        fireEvent(SKIP, macros)
    }

    fun trackExpand(macros: Map<String, String>) {
        trackPlayerExpansion(true, macros)
    }

    fun trackCollapse(macros: Map<String, String>) {
        trackPlayerExpansion(false, macros)
    }

    fun trackEnterFullscreen(macros: Map<String, String>) {
        trackFullscreen(true, macros)
    }

    fun trackExitFullscreen(macros: Map<String, String>) {
        trackFullscreen(false, macros)
    }

    fun trackNotUsed(macros: Map<String, String>) {
        fireEvent(NOT_USED, macros)
    }

    fun trackLoaded(macros: Map<String, String>) {
        fireEvent(LOADED, macros)
    }

    fun trackComplete(macros: Map<String, String>) {
        fireEvent(COMPLETE, macros)
    }

    fun trackClose(macros: Map<String, String>) {
        // Linear creatives send CLOSE_LINEAR and non-linear ones send CLOSE. Any other creative
        // type sends nothing.
        if (creative is ResolvedLinear) {
            fireEvent(CLOSE_LINEAR, macros)
        } else if (creative is ResolvedNonLinear) {
            fireEvent(CLOSE, macros)
        }
    }

    fun trackCreativeView(macros: Map<String, String>) {
        fireEvent(CREATIVE_VIEW, macros)
    }

    fun trackAcceptInvitation(macros: Map<String, String>) {
        fireEvent(ACCEPT_INVITATION, macros)
    }

    fun trackAdExpand(macros: Map<String, String>) {
        if (creative is ResolvedNonLinear) {
            fireEvent(AD_EXPAND, macros)
        }
    }

    fun trackAdCollapse(macros: Map<String, String>) {
        if (creative is ResolvedNonLinear) {
            fireEvent(AD_COLLAPSE, macros)
        }
    }

    fun trackMinimize(macros: Map<String, String>) {
        fireEvent(MINIMIZE, macros)
    }

    fun trackOverlayViewDuration(
        formattedDuration: String,
        macros: Map<String, String>
    ) {
        // Works on a copy, so the caller's map is untouched. Any ADPLAYHEAD the caller passed is
        // replaced.
        val trackingMacros = macros.toMutableMap()
            .apply { put("ADPLAYHEAD", formattedDuration) }
        fireEvent(VastEvent.OVERLAY_VIEW_DURATION, trackingMacros)
    }

    fun trackOtherAdInteraction(macros: Map<String, String>) {
        fireEvent(OTHER_AD_INTERACTION, macros)
    }

    private fun trackPlayerExpansion(playerExpanded: Boolean, macros: Map<String, String>) {
        // Each change sends both the player event and the plain event, with the player event
        // first.
        if (playerExpanded) {
            fireEvent(PLAYER_EXPAND, macros)
            fireEvent(EXPAND, macros)
        } else {
            fireEvent(PLAYER_COLLAPSE, macros)
            fireEvent(COLLAPSE, macros)
        }
    }

    private fun trackFullscreen(fullscreen: Boolean, macros: Map<String, String>) {
        fireEvent(if (fullscreen) FULLSCREEN else EXIT_FULLSCREEN, macros)
    }

    fun trackClickTracking(macros: Map<String, String>) {
        // Click URLs are never removed, so every click is reported.
        fireUrls(clickTrackingUrls, macros)
    }

    fun trackIconClick(
        resolvedIcon: ResolvedIcon,
        macros: Map<String, String> = emptyMap()
    ) {
        // The icon must implement ClickTrackingProvider, or this cast throws.
        fireUrls((resolvedIcon as ClickTrackingProvider).clickTrackingUrlTemplates, macros)
    }

    fun trackIconImpression(
        resolvedIcon: ResolvedIcon,
        macros: Map<String, String> = emptyMap()
    ) {
        fireUrls((resolvedIcon as ImpressionTrackingProvider).impressionUrlTemplates, macros)
    }

    fun trackProgress(progressUpdate: VideoProgressUpdate, macros: Map<String, String>) {
        val currentTimeMillis = progressUpdate.currentTimeMillis
        val durationMillis = progressUpdate.durationTimeMillis

        // Skips zero or negative times, which also prevents dividing by a zero duration.
        // lastProgressMillis is left unchanged.
        if (currentTimeMillis <= 0 || durationMillis <= 0) {
            return
        }
        val progress = currentTimeMillis.toFloat() / durationMillis.toFloat()
        // A replay is detected when time goes backwards and lands within the first 200 ms. Only
        // the flags for quartiles after the new position are cleared. For example, 150 of 10000 ms
        // gives 0.015, so all flags clear.
        if (currentTimeMillis < lastProgressMillis && currentTimeMillis < 200L) {
            // repeat detected - reset quartile events
            started = false
            if (progress < 0.25f) firstQuartileSent = false
            if (progress < 0.50f) midPointSent = false
            if (progress < 0.75f) thirdQuartileSent = false
        }
        // Because of the else-if chain, at most one listener event is sent per update. A jump from
        // 0.1 to 0.9 sends FIRST_QUARTILE, then MID_POINT, then THIRD_QUARTILE over the next three
        // updates.
        if (progress > 0.0f && !started) {
            started = true
            trackerListener?.onEvent(VideoAdEventType.STARTED)
        } else if (progress >= 0.25f && !firstQuartileSent) {
            firstQuartileSent = true
            trackerListener?.onEvent(VideoAdEventType.FIRST_QUARTILE)
        } else if (progress >= 0.50f && !midPointSent) {
            midPointSent = true
            trackerListener?.onEvent(VideoAdEventType.MID_POINT)
        } else if (progress >= 0.75f && !thirdQuartileSent) {
            thirdQuartileSent = true
            trackerListener?.onEvent(VideoAdEventType.THIRD_QUARTILE)
        }

        val iterator = trackingEvents.iterator()

        // within the last second of playback, offset events fire one second early
        val fixPlaybackEnd = if (durationMillis <= (currentTimeMillis + 1000)) 1000L else 0L
        while (iterator.hasNext()) {
            val tracking = iterator.next()
            // With a 10000 ms duration at 9200 ms, the shift is 1000. An offset that parses to
            // 10000 becomes 9000 and fires now.
            val eventTime = VastOffsetParser.parseOffset(tracking.offset, durationMillis) - fixPlaybackEnd
            when (tracking.event) {
                START, FIRST_QUARTILE, MID_POINT, THIRD_QUARTILE, PROGRESS -> {
                    // Negative times never fire. Fired entries are removed, so a replay resets the
                    // listener quartiles but does not resend these URLs.
                    if (eventTime in 0..currentTimeMillis) {
                        VastTrackingHelper.track(tracking.url, macros)
                        iterator.remove()
                    }
                }
                else -> {

                }
            }
        }
        lastProgressMillis = currentTimeMillis
    }

    /**
     * Sends every entry that matches the event. Entries of one-time events are removed, so later
     * calls for them send nothing. Other entries resend on each call.
     */
    private fun fireEvent(event: VastEvent, macros: Map<String, String>) {
        val urls = mutableListOf<String>()
        val iterator = trackingEvents.iterator()
        while (iterator.hasNext()) {
            val tracking = iterator.next()
            if (tracking.event == event) {
                VastTrackingHelper.track(tracking.url, macros)
                urls.add(tracking.url)
                if (event.oneTime) {
                    iterator.remove()
                }
            }
        }
    }

    private fun fireUrls(
        urls: List<String>,
        macros: Map<String, String>
    ) {
        VastTrackingHelper.trackAll(urls, macros)
    }
}
