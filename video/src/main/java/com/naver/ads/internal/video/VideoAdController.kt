/*
 * Plays selected video ads inside a display container. Ads arrive from the loader through
 * AdLoadListener and are queued in pendingAds; whichever one is due against the content's progress
 * becomes currentAd. Linear ads are handed to the VideoAdPlayer, and the overlay and companion
 * views are set up from the same ad. Player callbacks move a single state field, and that state,
 * together with a 100 ms repeating tick, drives updateUi, which refreshes the views and starts the
 * next due ad when none is current. startRendering must come first so the overlay, listener and
 * options exist, and release undoes all of it. When an ad ends, is skipped, fails or has its end
 * card closed, advanceAfterCompanion clears it and then starts the next ad, resumes the content or
 * finishes the loader.
 */
package com.naver.ads.internal.video

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import com.naver.ads.Nas
import com.naver.ads.NasLogger
import com.naver.ads.inspector.neloevent.NeloErrorCategory
import com.naver.ads.internal.video.BaseSelectedAd.CreativeSelectedAd
import com.naver.ads.internal.video.BaseSelectedAd.ResolvedSelectedAd
import com.naver.ads.util.ClickHandler
import com.naver.ads.util.OneTimeAction
import com.naver.ads.util.RepeatableAction
import com.naver.ads.video.VideoAdError
import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.VideoAdErrorType
import com.naver.ads.video.VideoAdEvent
import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.VideoAdPlayError
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.player.CompanionAdSlot
import com.naver.ads.video.player.CompanionEvent
import com.naver.ads.video.player.IconEvent
import com.naver.ads.video.player.NonLinearEvent
import com.naver.ads.video.player.PlayerEvent
import com.naver.ads.video.player.ResolvedAdViewGroup
import com.naver.ads.video.player.ResolvedCompanionAdViewGroup
import com.naver.ads.video.player.VastEventProvider
import com.naver.ads.video.player.VideoAdDisplayContainer
import com.naver.ads.video.player.VideoAdPlayer
import com.naver.ads.video.vast.ResolvedAdMediaInfo
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.ResolvedCreative
import com.naver.ads.video.vast.SelectedAd
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Listens both to the player and to the loader, so ad arrival, playback progress and failures all
 * land in this one object. Its timers post to a handler on the main looper.
 */
internal class VideoAdController(
    private val context: Context,
    private val adsScheduler: AbstractVideoAdLoader,
    private val adsRequest: VideoAdsRequest,
    adDisplayContainer: VideoAdDisplayContainer,
) : VideoAdPlayer.VideoAdPlayerListener, AbstractVideoAdLoader.AdLoadListener {

    companion object {
        private val LOG_TAG: String = VideoAdController::class.java.simpleName
        private const val retryDelayMillis: Long = 1000L
        /**
         * Period of the progress tick that calls updateUi, which gives about ten UI and
         * AD_PROGRESS updates per second while it runs.
         */
        private const val progressIntervalMillis: Long = 100L
        /**
         * How long after a positive time offset an ad still counts as due. For example, an ad at
         * offset 30000 is due while the content is anywhere from 30000 to 40000 ms, both ends
         * included.
         */
        private const val adTimeWindowMillis: Long = 10_000L
    }

    /**
     * Chooses the in-stream flow, in which ads interleave with content and send content pause and
     * resume requests, over the flow in which ads play on their own.
     */
    private val inStreamAd: Boolean = adsRequest.inStreamAd
    private val adContainer: ViewGroup = adDisplayContainer.adContainer
    private val adPlayer: VideoAdPlayer = adDisplayContainer.adPlayer
    private val companionAdSlot: CompanionAdSlot? = adDisplayContainer.companionAdSlot

    /**
     * Starts at STATE_NONE and is changed only through setState, which redraws the views whenever
     * the value actually changes.
     */
    private var state: VideoAdState = VideoAdState.STATE_NONE
    /**
     * Created in startRendering and removed in release; each started ad is initialized into it.
     */
    var overlayViewGroup: ResolvedAdViewGroup? = null
        private set
    /**
     * Built per ad only when a slot exists and the ad has companions. It is destroyed when the ad
     * stops, unless it holds an end card that is still to be shown.
     */
    var companionViewGroup: ResolvedCompanionAdViewGroup? = null
        private set
    /**
     * Null between ads. updateUi, startAd and advanceAfterCompanion are the places that set or
     * clear it.
     */
    var currentAd: CreativeSelectedAd<*>? = null
        private set
    /**
     * Kept in arrival order. findNextAd takes out the first due entry, while peekPlayableAd only
     * reads it.
     */
    private val pendingAds: MutableList<CreativeSelectedAd<*>> = mutableListOf()
    private var listener: AdEventListener? = null
    private var renderingOptions: VideoAdsRenderingOptions = VideoAdsRenderingOptions()
    /**
     * Read from renderingOptions on every use, so it always follows the options last passed to
     * startRendering, or the defaults after release.
     */
    private val clickHandler: ClickHandler get() = renderingOptions.clickHandler

    /**
     * A value of zero or less disables the buffering timeout that onBuffering would otherwise arm.
     */
    private val loadVideoTimeout: Long get() = renderingOptions.loadVideoTimeout
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Armed in onBuffering and cancelled by onPrepared, pauseAd, stopCurrentAd and release.
     */
    private val loadTimeoutAction: OneTimeAction = OneTimeAction(handler)
    /**
     * Runs updateUi right away and then every 100 ms. It is started by onPlay, onResume and
     * awaitDueAds, and stopped by pause, end and release.
     */
    private val progressUpdateAction: RepeatableAction = RepeatableAction(
        handler,
        0L,
        progressIntervalMillis,
    ) { updateUi() }

    /**
     * Lets play act only once until release resets it.
     */
    private var started = AtomicBoolean(false)
    /**
     * Set once playback passes the skip offset, so SKIPPABLE_STATE_CHANGED fires once per ad.
     * skipAd consumes it to emit SKIPPED, and advanceAfterCompanion clears it for the next ad.
     */
    private val skipShown = AtomicBoolean(false)
    /**
     * Set by onContentComplete. Ads with a negative time offset become due only after this.
     */
    private val contentCompleted = AtomicBoolean(false)
    /**
     * True while an in-stream linear ad holds the content paused. It guarantees that each pause is
     * answered by at most one CONTENT_RESUME_REQUESTED.
     */
    private val contentPaused = AtomicBoolean(false)
    /**
     * Set when a pause comes in while no linear ad is current. While it stays set, onAdLoaded
     * holds back LOADED events until resumeAd runs.
     */
    private var resumePending = AtomicBoolean(false)

    /**
     * Options and listener are stored and the overlay is added before the loader starts, so they
     * are in place for any loader callback that follows.
     */
    fun startRendering(adsRenderingOptions: VideoAdsRenderingOptions, callback: AdEventListener) {
        renderingOptions = adsRenderingOptions
        listener = callback
        // The overlay comes from the factory in the given options and is attached to the container
        // for the controller's whole lifetime.
        val overlay = adsRenderingOptions.adOverlayViewFactory.create(context)
        adContainer.addView(overlay)
        overlayViewGroup = overlay
        adsScheduler.setAdLoadListener(this)
        adsScheduler.startRendering(adsRenderingOptions)
    }

    /**
     * Only the first call after construction or release has any effect, because compareAndSet
     * flips started.
     */
    fun play() {
        if (started.compareAndSet(false, true)) {
            // In-stream, the linear ad's media was already loaded by startAd, so this only asks
            // the player to play it.
            if (inStreamAd) {
                when (val ad = currentAd) {
                    is LinearAdCreative -> adPlayer.playAd(ad.mediaInfo)
                    else -> NasLogger.w(LOG_TAG, "No playable ad.")
                }
            } else if (currentAd != null) {
                NasLogger.v(LOG_TAG, "There is already an ad in play.")
            } else {
                // findNextAd removes the ad it returns from the queue. If nothing is due, nothing
                // starts here; later ads are started by updateUi or advanceAfterCompanion.
                val nextAd = findNextAd()
                if (nextAd != null) {
                    startAd(nextAd)
                }
            }
        }
    }

    /**
     * For a linear ad the player is asked to pause, and the state change arrives later through
     * onPause. Without one, the pause is only recorded in resumePending.
     */
    fun pauseAd() {
        when (val ad = currentAd) {
            is LinearAdCreative -> {
                adPlayer.pauseAd(ad.mediaInfo)
            }

            else -> {
                // A repeated pause keeps the resume pending; only resumeAd replays LOADED.
                resumePending.set(true)
            }
        }
        // Stopping the tick also stops updateUi from starting queued ads while paused.
        loadTimeoutAction.stop()
        progressUpdateAction.stop()
    }

    /**
     * For a linear ad, play resumes unless the player reports the media as ended, so a finished ad
     * is not restarted. Otherwise resumeAd consumes resumePending once.
     */
    fun resumeAd() {
        when (val ad = currentAd) {
            is LinearAdCreative -> {
                if (!adPlayer.isEnded()) {
                    adPlayer.playAd(ad.mediaInfo)
                }
            }

            else -> {
                if (resumePending.compareAndSet(true, false)) {
                    // peekPlayableAd leaves the ad queued. Only one LOADED is replayed even when
                    // several ads arrived during the pause.
                    peekPlayableAd()?.let { ad -> dispatchAdEvent(ad, VideoAdEventType.LOADED) }
                }
            }
        }
    }

    fun getAdProgress(): VideoProgressUpdate {
        return adPlayer.getAdProgress()
    }

    /**
     * The ad is stopped first, which sets STATE_NONE and keeps the companion only if it has an end
     * card. SKIPPED goes out only if the skip offer was shown, and then showEndCard either shows
     * the card or advances.
     */
    fun skipAd() {
        stopCurrentAd()
        if (skipShown.compareAndSet(true, false)) {
            currentAd?.let { ad ->
                dispatchAdEvent(ad, VideoAdEventType.SKIPPED)
            }
        }
        showEndCard()
    }

    /**
     * Seeks to the start and plays again. Non-linear ads ignore rewind.
     */
    fun rewindAd() {
        when (val ad = currentAd) {
            is LinearAdCreative -> {
                adPlayer.seekTo(ad.mediaInfo, 0)
                adPlayer.playAd(ad.mediaInfo)
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * The loader listener is detached first so no onAdLoaded reaches a controller being torn down.
     * stopCurrentAd runs before adPlayer.release so stopAd still reaches a live player.
     */
    fun release() {
        adsScheduler.setAdLoadListener(null)
        stopCurrentAd()
        adPlayer.release()
        adPlayer.removeListener(this)
        // Allows play to act again after the next startRendering.
        started.set(false)
        setState(VideoAdState.STATE_NONE)
        adContainer.removeView(overlayViewGroup)
        overlayViewGroup = null
        companionViewGroup?.destroy()
        companionViewGroup = null
        currentAd?.setTrackerListener(null)
        currentAd = null
        pendingAds.clear()
        listener = null
        // Restores default options, so clickHandler and loadVideoTimeout return to their defaults.
        renderingOptions = VideoAdsRenderingOptions()
        loadTimeoutAction.stop()
        progressUpdateAction.stop()
        skipShown.set(false)
        contentCompleted.set(false)
        contentPaused.set(false)
        resumePending.set(false)
    }

    /**
     * Setting the same state twice does not trigger an extra updateUi.
     */
    private fun setState(state: VideoAdState) {
        if (this.state != state) {
            this.state = state
            updateUi()
        }
    }

    /**
     * While buffering, the state is NONE and a timeout is armed. For example, with a timeout of
     * 8000, onLoadTimeoutCallback runs 8 s later unless onPrepared, a pause or a stop cancels it
     * first.
     */
    override fun onBuffering(adMediaInfo: ResolvedAdMediaInfo) {
        setState(VideoAdState.STATE_NONE)
        if (loadVideoTimeout > 0) {
            loadTimeoutAction.start(loadVideoTimeout) {
                onLoadTimeoutCallback()
            }
        }
        dispatchAdEvent(currentAd, VideoAdEventType.AD_BUFFERING)
    }

    /**
     * Marking the content complete makes negative-offset ads due, and the advance that follows can
     * then pick them up.
     */
    override fun onContentComplete() {
        contentCompleted.set(true)
        advanceAfterCompanion()
    }

    /**
     * With autoPrepareNextAd, the ad is stopped before COMPLETED is sent, so the listener sees
     * STATE_NONE. The end card is shown only if the request asks for companions without a skip.
     * Otherwise the ad stays current in STATE_ENDED.
     */
    override fun onEnded(adMediaInfo: ResolvedAdMediaInfo) {
        progressUpdateAction.stop()
        if (renderingOptions.autoPrepareNextAd) {
            stopCurrentAd()
            dispatchAdEvent(currentAd, VideoAdEventType.COMPLETED)
            if (adsRequest.companionAdWillDisplayWithOutSkip) {
                showEndCard()
            }
        } else {
            setState(VideoAdState.STATE_ENDED)
            dispatchAdEvent(currentAd, VideoAdEventType.COMPLETED)
        }
    }

    /**
     * Player errors are charged to the current ad and its creative.
     */
    override fun onError(adMediaInfo: ResolvedAdMediaInfo, error: VideoAdPlayError) {
        notifyErrorForAd(currentAd, error, currentAd?.creative)
    }

    /**
     * The load timeout is cancelled. The state becomes ENDED if the player already reports the
     * end, and PAUSED otherwise. MEDIA_LOADED also triggers trackLoaded through dispatchAdEvent.
     */
    override fun onPrepared(adMediaInfo: ResolvedAdMediaInfo) {
        loadTimeoutAction.stop()
        setState(if (adPlayer.isEnded()) VideoAdState.STATE_ENDED else VideoAdState.STATE_PAUSED)
        dispatchAdEvent(currentAd, VideoAdEventType.MEDIA_LOADED)
    }

    override fun onPause(adMediaInfo: ResolvedAdMediaInfo) {
        setState(VideoAdState.STATE_PAUSED)
        progressUpdateAction.stop()
        dispatchAdEvent(currentAd, VideoAdEventType.PAUSED)
    }

    /**
     * Unlike onResume, onPlay sends no event; it only switches the state and the tick on.
     */
    override fun onPlay(adMediaInfo: ResolvedAdMediaInfo) {
        setState(VideoAdState.STATE_PLAYING)
        progressUpdateAction.start()
    }

    override fun onResume(adMediaInfo: ResolvedAdMediaInfo) {
        setState(VideoAdState.STATE_PLAYING)
        progressUpdateAction.start()
        dispatchAdEvent(currentAd, VideoAdEventType.RESUMED)
    }

    /**
     * updateUi runs so the overlay and companion pick up the new mute flag straight away.
     */
    override fun onMuteChanged(adMediaInfo: ResolvedAdMediaInfo, muted: Boolean) {
        dispatchAdEvent(currentAd, if (muted) VideoAdEventType.MUTED else VideoAdEventType.UNMUTED)
        updateUi()
    }

    /**
     * updateUi runs before LOADED is sent, so an in-stream linear ad that is due now can start,
     * and send CONTENT_PAUSE_REQUESTED, before its own LOADED event.
     */
    override fun onAdLoaded(adWithTracker: CreativeSelectedAd<*>) {
        pendingAds.add(adWithTracker)
        // While resumePending is set, the ad is queued silently. Its LOADED event is replayed
        // later by resumeAd.
        if (!resumePending.get()) {
            updateUi()
            dispatchAdEvent(adWithTracker, VideoAdEventType.LOADED)
        }
    }

    override fun onReady() {
        // Content resume is requested only in-stream, with no ad current, and once the state has
        // left NONE.
        if (currentAd == null && inStreamAd && state != VideoAdState.STATE_NONE) {
            notifyAdEvent(null, VideoAdEventType.CONTENT_RESUME_REQUESTED)
        }
    }

    /**
     * Acts only when no ad is current. In-stream, content that has not finished is resumed once
     * through contentPaused, and ALL_ADS_COMPLETED follows in every case.
     */
    override fun onClosed() {
        if (currentAd == null) {
            if (inStreamAd && !contentCompleted.get()) {
                resumeContent(null)
            }
            notifyAdEvent(null, VideoAdEventType.ALL_ADS_COMPLETED)
        }
    }

    override fun onAdLoadFailed(adWithTracker: ResolvedSelectedAd?, error: VideoAdLoadError) {
        // If an ad is already playing, the failed load is only tracked and logged and the loader
        // is finished, so the current ad keeps going. Without a current ad, the full error path
        // runs.
        if (currentAd != null) {
            // ERRORCODE carries the numeric error code as a string, the same way as in
            // notifyErrorForAd.
            adWithTracker?.trackError(adWithTracker.suggestedCreative, mapOf("ERRORCODE" to error.errorCode.code.toString()))
            notifyAdEvent(
                adWithTracker,
                VideoAdEventType.LOG,
                buildErrorData(error)
            )
            adsScheduler.finish()
        } else {
            notifyErrorForAd(adWithTracker, error, null)
        }
    }

    /**
     * The ad is stopped first, which also detaches the player listener, so no late player callback
     * follows the timeout error. Only linear ads are reported, with VAST_MEDIA_LOAD_TIMEOUT.
     */
    private fun onLoadTimeoutCallback() {
        stopCurrentAd()
        when (val ad = currentAd) {
            is LinearAdCreative -> {
                notifyErrorForAd(
                    baseAd = ad,
                    error = VideoAdLoadError(
                        VideoAdErrorCode.VAST_MEDIA_LOAD_TIMEOUT,
                        "Media file loading reached a timeout of $loadVideoTimeout ms.",
                    ),
                    creative = currentAd?.creative
                )
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Without a content progress provider this is NOT_READY, and isDueForPlay then compares
     * offsets against that value.
     */
    private val contentProgress: VideoProgressUpdate
        get() = adsRequest.contentProgressProvider?.getContentProgress() ?: VideoProgressUpdate.NOT_READY

    /**
     * One tick of work. It starts a due ad when none is current, works out the progress for the
     * current ad, raises the skip offer when it is reached, and pushes state, progress and mute to
     * the views.
     */
    private fun updateUi() {
        var progressUpdate: VideoProgressUpdate = VideoProgressUpdate.NOT_READY
        if (currentAd == null) {
            val nextAd = findNextAd()
            // If no ad is due, currentAd stays null. It is set before startAd, which clears it
            // again when the ad fails while starting.
            currentAd = nextAd
            if (nextAd != null) {
                startAd(nextAd)
            }
            // In-stream ads that are queued but not yet due keep the tick running so they are
            // checked again on each pass.
            if (nextAd == null && inStreamAd && pendingAds.isNotEmpty()) {
                awaitDueAds()
            }
        }
        currentAd?.let { ad ->
            when (ad) {
                is LinearAdCreative -> {
                    progressUpdate = getAdProgress()
                    val skipOffset = ad.skipOffset
                    // For example, with skipOffset 5000, progress 5100 raises the offer once,
                    // while exactly 5000 does not, because the check is strictly greater. A
                    // skipOffset of 0 never offers a skip.
                    if (skipOffset > 0L && progressUpdate.currentTimeMillis > skipOffset && !skipShown.get()) {
                        skipShown.set(true)
                        dispatchAdEvent(ad, VideoAdEventType.SKIPPABLE_STATE_CHANGED)
                    }
                    dispatchAdEvent(ad, VideoAdEventType.AD_PROGRESS)
                }

                is NonLinearAdCreative -> {
                    // Non-linear ads follow the content progress.
                    progressUpdate = contentProgress
                }

                else -> {}
            }
            // Every kind of ad gets its progress reported, and kinds other than linear and
            // non-linear report NOT_READY.
            ad.updateProgress(ad.creative, progressUpdate, emptyMap())
        }
        // The views are refreshed on every call, even when no ad is current.
        overlayViewGroup?.update(state, progressUpdate, adPlayer.isMuted())
        companionViewGroup?.update(state, progressUpdate, adPlayer.isMuted())
    }

    /**
     * Does not clear currentAd; that is left to advanceAfterCompanion. A companion with an end
     * card is kept so showEndCard can still display it.
     */
    private fun stopCurrentAd() {
        setState(VideoAdState.STATE_NONE)
        if (!hasEndCard()) {
            companionViewGroup?.destroy()
            companionViewGroup = null
        }
        loadTimeoutAction.stop()
        when (val ad = currentAd) {
            is LinearAdCreative -> {
                adPlayer.stopAd(ad.mediaInfo)
                // Detaching here stops late callbacks from the stopped media from reaching this
                // controller.
                adPlayer.removeListener(this)
            }
            else -> {
                //no-op
            }
        }
    }

    /**
     * Four event types also fire the matching tracker call on the ad's creative before the
     * listener is told. With a null ad nothing is tracked, but the event is still sent.
     */
    private fun dispatchAdEvent(
        selectedAd: CreativeSelectedAd<*>?,
        eventType: VideoAdEventType,
        adData: Map<String, String> = emptyMap()
    ) {
        if (selectedAd != null) {
            when (eventType) {
                VideoAdEventType.STARTED -> selectedAd.trackImpression(selectedAd.creative)
                VideoAdEventType.AD_CLICKED -> selectedAd.trackClick(selectedAd.creative)
                VideoAdEventType.MEDIA_LOADED -> selectedAd.trackLoaded(selectedAd.creative)
                VideoAdEventType.COMPLETED -> selectedAd.trackComplete(selectedAd.creative)
                else -> { /* no-op */ }
            }
        }
        notifyAdEvent(selectedAd, eventType, adData)
    }

    /**
     * The view listeners installed in setupAdView and setupCompanionAdView land here, each
     * carrying the ad captured when it was started.
     */
    private fun handleVastEvent(selectedAd: CreativeSelectedAd<*>, event: VastEventProvider) {
        when (event) {
            is PlayerEvent -> handlePlayerEvent(selectedAd, event)
            is NonLinearEvent -> handleNonLinearEvent(selectedAd, event)
            is CompanionEvent -> handleCompanionEvent(selectedAd, event)
            is IconEvent -> handleIconEvent(selectedAd, event)
        }
    }

    /**
     * Each case tracks first, then sends the event, then performs the action, so trackers and
     * listener see the user action before its effects.
     */
    private fun handlePlayerEvent(selectedAd: CreativeSelectedAd<*>, event: PlayerEvent) {
        when (event) {
            is PlayerEvent.Mute -> {
                selectedAd.trackMute(selectedAd.creative)
                dispatchAdEvent(selectedAd, VideoAdEventType.MUTE_CLICKED)
                adPlayer.mute(true)
            }

            is PlayerEvent.Unmute -> {
                selectedAd.trackUnmute(selectedAd.creative)
                dispatchAdEvent(selectedAd, VideoAdEventType.UNMUTE_CLICKED)
                adPlayer.mute(false)
            }

            is PlayerEvent.Pause -> {
                selectedAd.trackPause(selectedAd.creative)
                dispatchAdEvent(selectedAd, VideoAdEventType.PAUSE_CLICKED)
                pauseAd()
            }

            is PlayerEvent.Play -> {
                selectedAd.trackResume(selectedAd.creative)
                dispatchAdEvent(selectedAd, VideoAdEventType.RESUME_CLICKED)
                resumeAd()
            }

            is PlayerEvent.Skip -> {
                // Skip is tracked only when the offer was visible, but skipAd runs either way.
                if (skipShown.get()) {
                    selectedAd.trackSkip(selectedAd.creative)
                }
                skipAd()
            }

            is PlayerEvent.PlayerExpand -> {
                selectedAd.trackPlayerExpand(selectedAd.creative)
            }

            is PlayerEvent.PlayerCollapse -> {
                selectedAd.trackPlayerCollapse(selectedAd.creative)
            }

            is PlayerEvent.Click -> {
                // The click-through template is used only when useVideoClicksTag is set.
                // Otherwise, or when it is blank, AD_CLICKED_BUT_NOT_WORK is sent. A handler that
                // returns false sends nothing.
                val clickThroughUrl = when {
                    adsRequest.useVideoClicksTag -> selectedAd.creative.clickThroughUrlTemplate
                    else -> null
                }
                if (clickThroughUrl != null && clickThroughUrl.isNotBlank()) {
                    val handled = clickHandler.handleClick(context, clickThroughUrl)
                    if (handled) {
                        dispatchAdEvent(selectedAd, VideoAdEventType.AD_CLICKED)
                    }
                } else {
                    dispatchAdEvent(selectedAd, VideoAdEventType.AD_CLICKED_BUT_NOT_WORK)
                }
            }

            is PlayerEvent.Close -> {
                // Close is reported against currentAd rather than the ad the overlay was set up
                // with.
                dispatchAdEvent(currentAd, VideoAdEventType.AD_CLOSE_REQUESTED)
            }

            is PlayerEvent.Rewind -> {
                selectedAd.trackRewind(selectedAd.creative)
                dispatchAdEvent(selectedAd, VideoAdEventType.REWIND_CLICKED)
                rewindAd()
            }
        }
    }

    /**
     * Tracking here is charged to the non-linear creative carried by the event, not to the ad's
     * main creative. A click with no URL does nothing.
     */
    private fun handleNonLinearEvent(selectedAd: CreativeSelectedAd<*>, event: NonLinearEvent) {
        val resolvedNonLinear = event.resolvedNonLinear
        when (event) {
            is NonLinearEvent.Click -> {
                val clickThroughUrl = resolvedNonLinear.clickThroughUrlTemplate
                if (clickThroughUrl != null) {
                    val handled = clickHandler.handleClick(context, clickThroughUrl)
                    if (handled) {
                        dispatchAdEvent(selectedAd, VideoAdEventType.AD_CLICKED)
                    }
                }
            }

            is NonLinearEvent.CreativeView -> {
                selectedAd.trackImpression(resolvedNonLinear)
            }

            is NonLinearEvent.AcceptInvitation -> {
                selectedAd.trackAcceptInvitation(resolvedNonLinear)
            }

            is NonLinearEvent.AdExpand -> {
                selectedAd.trackAdExpand(resolvedNonLinear)
            }

            is NonLinearEvent.AdCollapse -> {
                selectedAd.trackAdCollapse(resolvedNonLinear)
            }

            is NonLinearEvent.Minimize -> {
                selectedAd.trackMinimize(resolvedNonLinear)
            }

            is NonLinearEvent.Close -> {
                selectedAd.trackClose(resolvedNonLinear)
            }

            is NonLinearEvent.Error -> {
                notifyErrorForAd(
                    baseAd = selectedAd,
                    error = VideoAdPlayError(
                        event.errorCode,
                        "Failed to load Non linear ad.",
                    ),
                    creative = resolvedNonLinear,
                )
            }

            is NonLinearEvent.OverlayViewDuration -> {}
        }
    }

    private fun handleCompanionEvent(selectedAd: CreativeSelectedAd<*>, event: CompanionEvent) {
        when (event) {
            is CompanionEvent.Selected -> {
                // The selected companion is handed to the companion view together with the request
                // and the current options.
                companionViewGroup?.initialize(event.resolvedCompanion, adsRequest, renderingOptions)
            }

            is CompanionEvent.Clicked -> {
                // Companion click listeners are notified only when the slot is the
                // CompanionAdSlotImpl type.
                selectedAd.trackClick(event.resolvedCompanion)
                (companionAdSlot as? CompanionAdSlotImpl)?.clickListeners?.forEach { it.onCompanionAdClick() }
            }

            is CompanionEvent.CreativeView -> {
                selectedAd.trackImpression(event.resolvedCompanion)
            }

            is CompanionEvent.Close -> {
                // A close counts only while an end card is held. It then clears the view, tracks
                // the close on the ad's creative and moves to the next ad.
                if (hasEndCard()) {
                    setState(VideoAdState.STATE_NONE)
                    companionViewGroup?.destroy()
                    companionViewGroup = null
                    selectedAd.trackClose(selectedAd.creative)
                    advanceAfterCompanion()
                }
            }

            is CompanionEvent.Error -> {
                // The view is destroyed before the error is reported. Companion error codes are
                // only logged by notifyErrorForAd, so the ad itself goes on.
                companionViewGroup?.destroy()
                companionViewGroup = null
                notifyErrorForAd(
                    baseAd = selectedAd,
                    error = VideoAdPlayError(
                        event.errorCode,
                        "Failed to load companion ad.",
                    ),
                    creative = event.resolvedCompanion,
                )
            }
        }
    }

    private fun handleIconEvent(selectedAd: CreativeSelectedAd<*>, event: IconEvent) {
        val resolvedIcon = event.resolvedIcon
        // Icon views and clicks are recorded on the ad's tracker.
        val iconTracker = selectedAd.tracker
        when (event) {
            is IconEvent.CreativeView -> {
                iconTracker.trackIconView(resolvedIcon)
            }

            is IconEvent.Click -> {
                iconTracker.trackIconClick(resolvedIcon)
                dispatchAdEvent(selectedAd, VideoAdEventType.ICON_CLICKED)
            }
        }
    }

    /**
     * Every error is tracked with its ERRORCODE first, and then it is routed: companion codes are
     * only logged, and others are logged and advanced past while the loader renders.
     */
    private fun notifyErrorForAd(baseAd: BaseSelectedAd?, error: VideoAdError, creative: ResolvedCreative?) {
        baseAd?.trackError(creative, mapOf("ERRORCODE" to error.errorCode.code.toString()))
        val eventData = buildErrorData(error)
        when (error.errorCode) {
            VideoAdErrorCode.COMPANION_AD_RENDERING_FAILED,
            VideoAdErrorCode.COMPANION_AD_REQUIRED_COMPANION_RENDERING_FAILED,
            VideoAdErrorCode.COMPANION_AD_FETCHING_FAILED,
            VideoAdErrorCode.COMPANION_ASSET_MISMATCH,
                -> {
                notifyAdEvent(
                    currentAd,
                    VideoAdEventType.LOG,
                    eventData
                )
            }
            else -> {
                // For example, a player error during rendering is logged and the next due ad
                // starts. Once fetched, the content resumes. Before either, the listener's
                // onAdError gets it.
                if (adsScheduler.isRendering()) {
                    notifyAdEvent(
                        currentAd,
                        VideoAdEventType.LOG,
                        eventData
                    )
                    advanceAfterCompanion()
                } else if (adsScheduler.isFetched()) {
                    notifyAdEvent(
                        currentAd,
                        VideoAdEventType.LOG,
                        eventData
                    )
                    resumeContent(currentAd)
                } else {
                    notifyError(error)
                }
            }
        }
        when (error.errorType) {
            // Play errors on a linear ad are also reported with the media URL, type and delivery.
            VideoAdErrorType.PLAY -> {
                (baseAd as? LinearAdCreative)?.mediaInfo?.let { mediaInfo ->
                    val extraMap: MutableMap<String, String> = mutableMapOf()
                    extraMap["mediaUrl"] = mediaInfo.mediaUrl
                    extraMap["mediaType"] = mediaInfo.mediaType
                    // A missing delivery is reported as Unknown.
                    extraMap["mediaDelivery"] = mediaInfo.mediaDelivery?.name ?: "Unknown"
                    Nas.reportErrorLog(NeloErrorCategory.VIDEO_ERROR, error, extraMap)
                }
            }
            else -> {
                // no-op
            }
        }
    }

    /**
     * A missing message becomes "Unknown error." so the map never holds null.
     */
    private fun buildErrorData(error: VideoAdError): Map<String, String> = mapOf(
        "type" to error.errorType.name,
        "errorCode" to error.errorCode.code.toString(),
        "errorMessage" to (error.message ?: "Unknown error."),
    )

    private fun notifyAdEvent(
        selectedAd: SelectedAd?,
        adEventType: VideoAdEventType,
        adData: Map<String, String> = emptyMap()
    ) {
        // Events are dropped while no listener is set, that is, before startRendering and after
        // release.
        val event = VideoAdEventImpl(selectedAd, adEventType, adData)
        listener?.onAdEvent(event)
    }

    /**
     * The content paused for an ad break is resumed once, whichever path ends the break.
     */
    private fun resumeContent(selectedAd: SelectedAd?) {
        if (contentPaused.compareAndSet(true, false)) {
            notifyAdEvent(selectedAd, VideoAdEventType.CONTENT_RESUME_REQUESTED)
        }
    }

    private fun notifyError(error: VideoAdError) {
        listener?.onAdError(error)
    }

    /**
     * The event listener is set before initialize, and it captures this exact ad, so later view
     * events are attributed to it.
     */
    private fun setupAdView(selectedAd: CreativeSelectedAd<*>) {
        overlayViewGroup?.let { viewGroup ->
            viewGroup.setEventListener { event -> handleVastEvent(selectedAd, event) }
            viewGroup.initialize(selectedAd, adsRequest, renderingOptions)
        }
    }

    private fun setupCompanionAdView(selectedAd: CreativeSelectedAd<*>) {
        // Ads without companions build no companion view at all.
        if (selectedAd.companions.isEmpty()) {
            return
        }
        companionAdSlot?.let { companionAdSlot ->
            try {
                // Factory failures thrown as VideoAdError go through the error path, and companion
                // codes there are only logged.
                companionViewGroup = renderingOptions.companionAdViewFactory.create(
                    context,
                    companionAdSlot,
                    selectedAd.companions,
                )
                // Set once the view is held here: a pre-selected companion is shown at once.
                companionViewGroup?.setEventListener { event -> handleVastEvent(selectedAd, event) }
            } catch (e: VideoAdError) {
                notifyErrorForAd(baseAd = selectedAd, error = e, creative = null)
            }
            return
        }
        // Without a slot, only companions marked ALL or ANY required lead to an error. Optional
        // ones are silently dropped.
        val hasRequiredResource = selectedAd.companions.any {
            it.required == ResolvedCompanion.Required.ALL || it.required == ResolvedCompanion.Required.ANY
        }
        if (hasRequiredResource) {
            notifyErrorForAd(
                baseAd = selectedAd,
                error = VideoAdPlayError(
                    VideoAdErrorCode.COMPANION_AD_REQUIRED_COMPANION_RENDERING_FAILED,
                    "Failed to display required companion."
                ),
                creative = null
            )
        }
    }

    /**
     * False whenever no companion view exists.
     */
    private fun hasEndCard(): Boolean = companionViewGroup?.hasEndCard() ?: false

    /**
     * With a companion view, its end card is shown if present, and once done the view is
     * destroyed, any error is reported and the controller advances. Without one it advances
     * straight away.
     */
    @VisibleForTesting
    fun showEndCard() {
        companionViewGroup?.let { viewGroup ->
            viewGroup.showEndCardIfHasEndCard { error ->
                companionViewGroup?.destroy()
                companionViewGroup = null
                if (error != null) {
                    notifyErrorForAd(
                        currentAd,
                        VideoAdPlayError(
                            error.errorCode,
                            "Failed to load companion ad.",
                        ),
                        error.resolvedCompanion
                    )
                }
                advanceAfterCompanion()
            }
        } ?: advanceAfterCompanion()
    }

    private fun advanceAfterCompanion() {
        // Detaching the tracker listener keeps late tracker events of the finished ad from being
        // dispatched.
        currentAd?.setTrackerListener(null)
        currentAd = null
        skipShown.set(false)
        // Three outcomes follow: start the next due ad, keep the content running while in-stream
        // ads wait, or finish the loader when it has nothing more to hand out.
        val nextAd = findNextAd()
        if (nextAd != null) {
            startAd(nextAd)
        } else if (inStreamAd && pendingAds.isNotEmpty()) {
            // Mid- and post-rolls are still to come: the content goes on meanwhile.
            resumeContent(null)
            awaitDueAds()
        } else if (!adsScheduler.hasNextAd()) {
            // An ad that fails while the loader is still handing out the pod is followed by the
            // next one as it arrives.
            adsScheduler.finish()
        }
    }

    /**
     * In-stream, queued ads fall due as the content plays: the ticks go on, and the content's end
     * is listened for.
     */
    private fun awaitDueAds() {
        // Removing before adding keeps the controller registered only once.
        adPlayer.removeListener(this)
        adPlayer.addListener(this)
        progressUpdateAction.start()
    }

    /**
     * currentAd is set before the views are set up, so callbacks raised during setup already see
     * the new ad.
     */
    private fun startAd(selectedAd: CreativeSelectedAd<*>) {
        currentAd = selectedAd
        setupAdView(selectedAd)
        setupCompanionAdView(selectedAd)
        selectedAd.setTrackerListener { eventType -> dispatchAdEvent(selectedAd, eventType) }
        when (selectedAd) {
            is LinearAdCreative -> {
                if (inStreamAd) {
                    // The flag is set before CONTENT_PAUSE_REQUESTED so the matching resumeContent
                    // call finds it.
                    contentPaused.set(true)
                    dispatchAdEvent(selectedAd, VideoAdEventType.CONTENT_PAUSE_REQUESTED)
                }
                // Re-registering is needed because stopCurrentAd detached the controller from the
                // player for the previous ad.
                adPlayer.removeListener(this)
                adPlayer.addListener(this)
                adPlayer.loadAd(selectedAd.mediaInfo, selectedAd.adPodInfo)
            }
            is NonLinearAdCreative -> {
                // A non-linear ad outside in-stream mode is reported as a rendering failure.
                // In-stream, it needs no player work and follows the content progress in updateUi.
                if (!inStreamAd) {
                    notifyErrorForAd(
                        baseAd = selectedAd,
                        error = VideoAdPlayError(
                            VideoAdErrorCode.NON_LINEAR_AD_RENDERING_FAILED,
                            "Unable to display NonLinearAd because content progress provider is null."
                        ),
                        creative = selectedAd.creative
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Returns the first due ad in queue order and removes it. Ads ahead of it that are not yet due
     * stay queued, so a later due ad can play before them.
     */
    private fun findNextAd(): CreativeSelectedAd<*>? {
        val iterator = pendingAds.iterator()
        while (iterator.hasNext()) {
            val candidate = iterator.next()
            if (isDueForPlay(candidate)) {
                iterator.remove()
                return candidate
            }
        }
        return null
    }

    /**
     * Uses the same order and test as findNextAd but leaves the queue unchanged.
     */
    private fun peekPlayableAd(): CreativeSelectedAd<*>? {
        for (ad in pendingAds) {
            if (isDueForPlay(ad)) {
                return ad
            }
        }
        return null
    }

    /**
     * An offset of 0 is always due. For example, an offset of 60000 is due from 60000 to 70000 ms
     * of content, and at 70001 it is no longer due and stays queued.
     */
    private fun isDueForPlay(adWithTracker: CreativeSelectedAd<*>): Boolean {
        val currentTimeMillis = contentProgress.currentTimeMillis
        val timeOffsetMillis = adWithTracker.adPodInfo.timeOffsetMillis
        return when {
            timeOffsetMillis == 0L -> {
                true
            }
            // Negative offsets wait for the content to complete.
            timeOffsetMillis < 0L -> {
                contentCompleted.get()
            }
            else -> {
                currentTimeMillis in timeOffsetMillis..timeOffsetMillis + adTimeWindowMillis
            }
        }
    }

    /**
     * onAdEvent receives every event, LOG included. onAdError receives only errors that arrive
     * before the loader is rendering or fetched.
     */
    internal interface AdEventListener {
        fun onAdEvent(adEvent: VideoAdEvent)
        fun onAdError(adError: VideoAdError)
    }
}
