/*
 * Sends VAST tracking for one resolved creative. On construction it copies the creative's click
 * tracking templates and tracking events into lists guarded by a lock. Each track call fires the
 * matching URLs through VastTrackingHelper with the caller's macros. Events flagged oneTime are
 * removed once fired, so repeated calls send nothing further. trackProgress is fed playhead
 * updates. It reports quartile milestones to trackerListener and fires offset-based trackings once
 * the playhead reaches their offset.
 */
package com.naver.ads.internal.video

import android.os.Parcelable
import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.vast.ResolvedCreative
import com.naver.ads.video.vast.ResolvedIcon
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.ResolvedNonLinear
import com.naver.ads.video.vast.raw.Tracking
import com.naver.ads.video.vast.raw.VastEvent
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
internal class CreativeTracker(
    private val creative: ResolvedCreative
) : Parcelable {

    /**
     * Click tracking templates. trackClick reads them but never prunes them, so every click
     * resends all of them.
     */
    @IgnoredOnParcel
    private val clickUrls: MutableList<String> = mutableListOf()
    /**
     * Pending tracking events, shrunk by fireEvent and trackProgress as entries fire. Every read
     * and removal happens while holding lock.
     */
    @IgnoredOnParcel
    private val trackings: MutableList<Tracking> = mutableListOf()
    @IgnoredOnParcel
    private val lock = Any()

    /**
     * Starts at the smallest Long so the first progress update can never look like a backward
     * seek.
     */
    @IgnoredOnParcel
    private var lastPlayheadMillis = Long.MIN_VALUE

    init {
        synchronized(lock) {
            clickUrls += creative.clickTrackingUrlTemplates
            trackings += creative.trackingEvents
        }
    }

    /**
     * Receives the STARTED and quartile milestones from trackProgress. While null, those
     * milestones are dropped, but URL tracking still happens.
     */
    @IgnoredOnParcel
    var trackerListener: AdEventTracker.TrackerListener? = null

    /**
     * These flags keep each milestone to a single report per playthrough. A rewind detected in
     * trackProgress clears them.
     */
    @IgnoredOnParcel
    private var startedFired = false
    @IgnoredOnParcel
    private var firstQuartileFired = false
    @IgnoredOnParcel
    private var midPointFired = false
    @IgnoredOnParcel
    private var thirdQuartileFired = false

    /**
     * Fires both the player-level event and the generic expand/collapse event, in that order.
     */
    fun trackPlayerExpansion(playerExpanded: Boolean, macros: Map<String, String>) {
        if (playerExpanded) {
            fireEvent(VastEvent.PLAYER_EXPAND, macros)
            fireEvent(VastEvent.EXPAND, macros)
        } else {
            fireEvent(VastEvent.PLAYER_COLLAPSE, macros)
            fireEvent(VastEvent.COLLAPSE, macros)
        }
    }

    fun trackFullscreenChange(fullscreen: Boolean, macros: Map<String, String>) {
        if (fullscreen) {
            fireEvent(VastEvent.FULLSCREEN, macros)
        } else {
            fireEvent(VastEvent.EXIT_FULLSCREEN, macros)
        }
    }

    /**
     * Bypasses the trackings list and the lock. Nothing is removed, so calling again resends every
     * template.
     */
    fun fireUrls(trackingUrlTemplates: List<String>, macros: Map<String, String>) {
        VastTrackingHelper.trackAll(trackingUrlTemplates, macros)
    }

    /**
     * Fires every entry whose event matches, so duplicate entries each send their URL. Removal
     * goes through the iterator so the list can shrink mid-loop. For example, two PAUSE entries
     * that are not oneTime both fire on every pause.
     */
    fun fireEvent(event: VastEvent, macros: Map<String, String>) {
        synchronized(lock) {
            trackings.listIterator().run {
                while (hasNext()) {
                    next().apply {
                        if (this.event == event) {
                            VastTrackingHelper.track(url, macros)
                            if (event.oneTime) {
                                remove()
                            }
                        }
                    }
                }
            }
        }
    }

    fun trackMute(macros: Map<String, String>) {
        fireEvent(VastEvent.MUTE, macros)
    }

    fun trackUnmute(macros: Map<String, String>) {
        fireEvent(VastEvent.UNMUTE, macros)
    }

    fun trackPause(macros: Map<String, String>) {
        fireEvent(VastEvent.PAUSE, macros)
    }

    fun trackResume(macros: Map<String, String>) {
        fireEvent(VastEvent.RESUME, macros)
    }

    fun trackRewind(macros: Map<String, String>) {
        fireEvent(VastEvent.REWIND, macros)
    }

    fun trackSkip(macros: Map<String, String>) {
        fireEvent(VastEvent.SKIP, macros)
    }

    fun trackPlayerExpand(macros: Map<String, String>) {
        trackPlayerExpansion(true, macros)
    }

    fun trackPlayerCollapse(macros: Map<String, String>) {
        trackPlayerExpansion(false, macros)
    }

    fun trackFullscreen(macros: Map<String, String>) {
        trackFullscreenChange(true, macros)
    }

    fun trackExitFullscreen(macros: Map<String, String>) {
        trackFullscreenChange(false, macros)
    }

    fun trackNotUsed(macros: Map<String, String>) {
        fireEvent(VastEvent.NOT_USED, macros)
    }

    fun trackLoaded(macros: Map<String, String>) {
        fireEvent(VastEvent.LOADED, macros)
    }

    fun trackComplete(macros: Map<String, String>) {
        fireEvent(VastEvent.COMPLETE, macros)
    }

    /**
     * Any creative that is neither linear nor non-linear fires no close event.
     */
    fun trackClose(macros: Map<String, String>) {
        when (creative) {
            is ResolvedLinear -> fireEvent(VastEvent.CLOSE_LINEAR, macros)
            is ResolvedNonLinear -> fireEvent(VastEvent.CLOSE, macros)
        }
    }

    fun trackCreativeView(macros: Map<String, String>) {
        fireEvent(VastEvent.CREATIVE_VIEW, macros)
    }

    fun trackAcceptInvitation(macros: Map<String, String>) {
        fireEvent(VastEvent.ACCEPT_INVITATION, macros)
    }

    /**
     * Ad expand is only tracked for non-linear creatives, and trackAdCollapse follows the same
     * rule.
     */
    fun trackAdExpand(macros: Map<String, String>) {
        if (creative is ResolvedNonLinear) {
            fireEvent(VastEvent.AD_EXPAND, macros)
        }
    }

    fun trackAdCollapse(macros: Map<String, String>) {
        if (creative is ResolvedNonLinear) {
            fireEvent(VastEvent.AD_COLLAPSE, macros)
        }
    }

    fun trackMinimize(macros: Map<String, String>) {
        fireEvent(VastEvent.MINIMIZE, macros)
    }

    /**
     * Works on a copy so the caller's map is left unchanged. The given duration replaces any
     * existing ADPLAYHEAD macro.
     */
    fun trackOverlayViewDuration(formattedDuration: String, macros: Map<String, String>) {
        fireEvent(VastEvent.OVERLAY_VIEW_DURATION, macros.toMutableMap().apply {
            this["ADPLAYHEAD"] = formattedDuration
        })
    }

    fun trackOtherInteraction(macros: Map<String, String>) {
        fireEvent(VastEvent.OTHER_AD_INTERACTION, macros)
    }

    fun trackClick(macros: Map<String, String>) {
        fireUrls(clickUrls, macros)
    }

    fun trackIconClick(resolvedIcon: ResolvedIcon, macros: Map<String, String> = emptyMap()) {
        fireUrls(resolvedIcon.clickTrackingUrlTemplates, macros)
    }

    fun trackIconView(resolvedIcon: ResolvedIcon, macros: Map<String, String> = emptyMap()) {
        fireUrls(resolvedIcon.impressionUrlTemplates, macros)
    }

    /**
     * Both the playhead and the duration must be positive. Otherwise the update is ignored, which
     * also avoids dividing by zero, and lastPlayheadMillis keeps its old value.
     */
    fun trackProgress(progressUpdate: VideoProgressUpdate, macros: Map<String, String>) {
        val currentTimeMillis = progressUpdate.currentTimeMillis
        val durationTimeMillis = progressUpdate.durationTimeMillis

        if (currentTimeMillis <= 0L || durationTimeMillis <= 0L) {
            return
        }

        val progress = currentTimeMillis.toFloat() / durationTimeMillis
        // A backward move that lands under 200 ms counts as a restart. For example, last 14800 and
        // now 100 of 15000 gives a progress of about 0.007. That clears all four flags, so the
        // milestones can be reported again.
        if (currentTimeMillis < lastPlayheadMillis && currentTimeMillis < 200L) {
            startedFired = false
            if (progress < 0.25F) {
                firstQuartileFired = false
            }
            if(progress < 0.5F) {
                midPointFired = false
            }
            if (progress < 0.75F) {
                thirdQuartileFired = false
            }
        }

        when {
            // Only the first matching branch runs. A jump from 0 straight to 0.8 therefore reports
            // STARTED on this call and each later quartile on the following updates.
            progress > 0F && !startedFired -> {
                startedFired = true
                trackerListener?.onEvent(VideoAdEventType.STARTED)
            }
            progress >= 0.25F && !firstQuartileFired -> {
                firstQuartileFired = true
                trackerListener?.onEvent(VideoAdEventType.FIRST_QUARTILE)
            }
            progress >= 0.5F && !midPointFired -> {
                midPointFired = true
                trackerListener?.onEvent(VideoAdEventType.MID_POINT)
            }
            progress >= 0.75F && !thirdQuartileFired -> {
                thirdQuartileFired = true
                trackerListener?.onEvent(VideoAdEventType.THIRD_QUARTILE)
            }
        }

        // 재생 종료 1초 이내에서는 오프셋을 1초 앞당겨 비교한다.
        val completionDebounceDelta =
            if (durationTimeMillis <= currentTimeMillis + 1000L) {
                // For example, with duration 15000 and playhead 14200, 15000 is at most 15200, so
                // 1000 is subtracted. An entry whose parsed offset is 14500 becomes 13500 and
                // fires now.
                1000L
            } else {
                0L
            }

        synchronized(lock) {
            trackings.listIterator().run {
                while (hasNext()) {
                    next().apply {
                        // Computes the offset against the full duration and then shifts it by the
                        // completion delta.
                        val offsetMillis: Long = TimeOffsets.parseOffset(offset, durationTimeMillis) - completionDebounceDelta

                        // Only start, quartile and progress entries are offset-checked here. Every
                        // other event is left for fireEvent.
                        when (event) {
                            VastEvent.START,
                            VastEvent.FIRST_QUARTILE,
                            VastEvent.MID_POINT,
                            VastEvent.THIRD_QUARTILE,
                            VastEvent.PROGRESS -> {
                                // Offsets that are still negative after the shift never fire here.
                                // Any entry that does fire is removed whether or not it is
                                // oneTime, so it sends only once.
                                when (offsetMillis >= 0 && offsetMillis <= currentTimeMillis) {
                                    true -> VastTrackingHelper.track(url, macros).also {
                                        remove()
                                    }
                                    else -> Unit
                                }
                            }
                            else -> Unit
                        }
                    }
                }
            }
        }
        // Stored so the next update can detect a rewind.
        lastPlayheadMillis = currentTimeMillis
    }
}
