/*
 * Sends VAST tracking URLs for one resolved ad and its creatives. Every public track call first
 * builds a macro map with replaceMacros. It then either sends ad-level URL lists through
 * VastTrackingHelper (error, impression, viewable impression, verification-not-executed) or
 * forwards the call to the CreativeTracker made for that creative at construction. The once-only
 * flags are shared state across calls, and so is adPlayhead: updateProgress sets it, and later
 * macro maps for linear creatives read it. setTrackerListener stores the listener and copies it
 * into every creative tracker.
 */
package com.naver.ads.internal.video

import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedCreative
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.raw.Verification

open class AdEventTracker(
    private val resolvedAd: ResolvedAd,
    givenMacros: Map<String, String> = emptyMap()
) {
    /**
     * Caller-supplied macros that start every map built by replaceMacros, so each tracked URL gets
     * them unless a later step overrides the same key.
     */
    private val baseMacros = givenMacros

    /**
     * One CreativeTracker per creative, keyed by the creative object. A creative that is not in
     * resolvedAd.creatives finds no tracker, so the creative-level track calls do nothing for it.
     */
    private val creativeTrackers =
        resolvedAd.creatives.associateWith { CreativeTracker(it) }

    private val viewableImpression = resolvedAd.viewableImpression

    /**
     * Null until updateProgress sees a positive time; after that it holds the formatted offset of
     * the latest such update.
     */
    private var adPlayhead: String? = null

    /**
     * These flags are public and mutable. Within this class only impressionSent and viewableSent
     * are read and set; started is not touched here.
     */
    var impressionSent = false
    var started = false
    var viewableSent = false

    private var trackerListener: TrackerListener? = null

    /**
     * The creative trackers all exist from construction, so each one receives the listener here;
     * passing null clears it on all of them.
     */
    fun setTrackerListener(listener: TrackerListener?) {
        trackerListener = listener

        creativeTrackers.forEach { creativeTrackerEntry ->
            creativeTrackerEntry.value.trackerListener = listener
        }
    }

    internal fun findCreativeTracker(creative: ResolvedCreative): CreativeTracker? {
        return creativeTrackers[creative]
    }

    /**
     * Builds a fresh map on each call in a fixed order: base macros, then per-call macros
     * overriding equal keys, then computed keys overwriting both. For example, a caller-passed
     * ADTYPE is always replaced by resolvedAd.adType.name.
     */
    private fun replaceMacros(
        creative: ResolvedCreative?,
        macros: Map<String, String>? = null,
    ): Map<String, String> {
        val macroMap = mutableMapOf<String, String>()
        macroMap.putAll(baseMacros)

        macros?.let { givenMacros ->
            macroMap.putAll(givenMacros)
        }

        // ASSETURI comes only from the first media file. ADPLAYHEAD is added only for linear
        // creatives and only once a progress update has set it.
        if (creative is ResolvedLinear) {
            if (creative.mediaFiles.isNotEmpty()) {
                val mediaFile = creative.mediaFiles[0]
                macroMap["ASSETURI"] = mediaFile.uri
            }

            adPlayhead?.let { playhead ->
                macroMap["ADPLAYHEAD"] = playhead
            }
        }

        creative?.universalAdIds?.let { universalAdIds ->
            if (universalAdIds.isNotEmpty()) {
                // Each id becomes "registry value", and the ids are joined by commas; ids (r1,
                // 111) and (r2, 222) give "r1 111,r2 222".
                val universalAdId = universalAdIds.joinToString(",") { universalAdId ->
                    "${universalAdId.idRegistry} ${universalAdId.value}"
                }
                macroMap["UNIVERSALADID"] = universalAdId
            }
        }

        resolvedAd.sequence?.let { sequence ->
            macroMap["PODSEQUENCE"] = sequence.toString()
        }

        macroMap["ADTYPE"] = resolvedAd.adType.name

        if (resolvedAd.categories.isNotEmpty()) {
            // A null categoryCode becomes an empty entry, so codes "A" and null give "A,".
            val adCategories = resolvedAd.categories.joinToString(",") { adCategory ->
                adCategory.categoryCode.orEmpty()
            }
            macroMap["ADCATEGORIES"] = adCategories
        }

        if (resolvedAd.blockedAdCategories.isNotEmpty()) {
            // Joins each blocked category's string form with commas.
            val adCategories = resolvedAd.blockedAdCategories.joinToString(",")
            macroMap["BLOCKEDADCATEGORIES"] = adCategories
        }

        return macroMap
    }

    fun trackAdCollapse(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackAdCollapse(macros = replaceMacros(creative, macros))
    }

    fun trackAdExpand(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackAdExpand(macros = replaceMacros(creative, macros))
    }

    fun trackAcceptInvitation(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackAcceptInvitation(macros = replaceMacros(creative, macros))
    }

    fun trackClick(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackClick(macros = replaceMacros(creative, macros))
    }

    fun trackClose(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackClose(macros = replaceMacros(creative, macros))
    }

    fun trackComplete(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackComplete(macros = replaceMacros(creative, macros))
    }

    /**
     * Sends the ad-level error URLs rather than going through a creative tracker, so it works with
     * a null creative; replaceMacros then leaves out ASSETURI, ADPLAYHEAD and UNIVERSALADID.
     */
    fun trackError(creative: ResolvedCreative?, macros: Map<String, String>? = null) {
        VastTrackingHelper.trackAll(
            trackingUrlTemplates = resolvedAd.errorUrlTemplates,
            macros = replaceMacros(creative, macros)
        )
    }

    fun trackExitFullscreen(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackExitFullscreen(macros = replaceMacros(creative, macros))
    }

    fun trackFullscreen(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackFullscreen(macros = replaceMacros(creative, macros))
    }

    fun trackImpression(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        // One macro map serves both the ad-level impression and the creative view.
        val macroMap = replaceMacros(creative, macros)
        // Ad-level impression URLs are sent only once
        if (!impressionSent) {
            impressionSent = true

            VastTrackingHelper.trackAll(
                trackingUrlTemplates = resolvedAd.impressionUrlTemplates,
                macros = macroMap
            )
        }
        // The creative view is forwarded on every call, including calls after the impression flag
        // is already set.
        findCreativeTracker(creative)?.trackCreativeView(macros = macroMap)
    }

    fun trackLoaded(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackLoaded(macros = replaceMacros(creative, macros))
    }

    fun trackNotUsed(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackNotUsed(macros = replaceMacros(creative, macros))
    }

    fun trackMinimize(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackMinimize(macros = replaceMacros(creative, macros))
    }

    fun trackOverlayViewDuration(
        creative: ResolvedCreative,
        formattedDuration: String,
        macros: Map<String, String>? = null
    ) {
        findCreativeTracker(creative)?.trackOverlayViewDuration(
            formattedDuration = formattedDuration,
            macros = replaceMacros(creative, macros)
        )
    }

    fun trackOtherAdInteraction(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackOtherInteraction(macros = replaceMacros(creative, macros))
    }

    fun trackPause(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackPause(macros = replaceMacros(creative, macros))
    }

    fun trackPlayerCollapse(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackPlayerCollapse(macros = replaceMacros(creative, macros))
    }

    fun trackPlayerExpand(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackPlayerExpand(macros = replaceMacros(creative, macros))
    }

    fun trackResume(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackResume(macros = replaceMacros(creative, macros))
    }

    fun trackRewind(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackRewind(macros = replaceMacros(creative, macros))
    }

    fun trackSkip(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackSkip(macros = replaceMacros(creative, macros))
    }

    fun trackUnmute(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackUnmute(macros = replaceMacros(creative, macros))
    }

    fun trackMute(creative: ResolvedCreative, macros: Map<String, String>? = null) {
        findCreativeTracker(creative)?.trackMute(macros = replaceMacros(creative, macros))
    }

    fun trackVerificationNotExecuted(creative: ResolvedCreative, vendor: String, macros: Map<String, String>? = null) {
        // Searches adVerifications first and the extensions' verifications second. Each search
        // fires the URL of its first vendor match, so one vendor can trigger two URLs.
        resolvedAd.adVerifications.firstOrNull {
            it.vendor == vendor
        }?.verificationNotExecutedUrl?.let { url ->
            VastTrackingHelper.track(
                trackingUrlTemplate = url,
                macros = replaceMacros(creative, macros)
            )
        }

        val verifications = mutableListOf<Verification>()

        resolvedAd.extensions.forEach { extension ->
            verifications.addAll(extension.toVerifications())
        }

        verifications.firstOrNull {
            it.vendor == vendor
        }?.verificationNotExecutedUrl?.let { url ->
            VastTrackingHelper.track(
                trackingUrlTemplate = url,
                macros = replaceMacros(creative, macros)
            )
        }
    }

    fun updateProgress(
        creative: ResolvedCreative,
        progressUpdate: VideoProgressUpdate,
        macros: Map<String, String>? = null
    ) {
        val currentTimeMillis = progressUpdate.currentTimeMillis

        // A time of zero or below leaves both the playhead and the viewable check untouched, but
        // the progress is still forwarded below.
        if (currentTimeMillis > 0) {
            // The playhead is set before any macro map is built in this call, so the viewable and
            // progress macros carry the current position.
            adPlayhead = TimeOffsets.formatTimeOffset(currentTimeMillis)

            // The viewable impression is sent once after two seconds of playback
            viewableImpression?.let { viewableImpression ->
                if (!viewableSent && currentTimeMillis >= 2000) {
                    viewableSent = true

                    VastTrackingHelper.trackAll(
                        trackingUrlTemplates = viewableImpression.viewable,
                        macros = replaceMacros(creative, macros)
                    )
                }
            }
        }

        findCreativeTracker(creative)?.trackProgress(
            progressUpdate = progressUpdate,
            macros = replaceMacros(creative, macros)
        )
    }

    /**
     * Declared as a fun interface so callers can pass a lambda to setTrackerListener.
     */
    fun interface TrackerListener {
        fun onEvent(adEventType: VideoAdEventType)
    }
}
