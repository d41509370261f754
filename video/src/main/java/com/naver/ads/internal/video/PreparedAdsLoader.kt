package com.naver.ads.internal.video

import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.vast.ResolvedAd
import java.util.LinkedList
import java.util.Queue

internal class PreparedAdsLoader(
    adsRequest: VideoAdsRequest,
    parsedAds: List<ResolvedAd>
) : AbstractVideoAdLoader(adsRequest) {

    /**
     * Copied into a LinkedList so polling never alters the caller's list.
     */
    val queuedAds: Queue<ResolvedAd> = LinkedList(parsedAds)

    private var rendering = false

    // The ads are already parsed, so there is nothing to fetch.
    override fun onRenderingStart() {
        rendering = true
        state = LoaderState.STATE_FETCHED
    }

    // Every ad is handed out in order, then the last call reports completion.
    override fun onRenderingReady() {
        while (hasNextAd()) {
            onLoadNextAd()
        }
        onLoadNextAd()
    }

    // Prepared ads never wait on a fetch, so once handed out the loader is ready, not closed.
    override fun isFetched(): Boolean = state != LoaderState.STATE_FETCHING

    override fun isRendering(): Boolean = rendering

    private fun onLoadNextAd() {
        // Each call hands out one ad; once the queue is empty the loader returns to idle and
        // reports completion.
        queuedAds.poll()?.let { handleResolvedAd(it) } ?: run {
            state = LoaderState.STATE_IDLE
            complete()
        }
    }

    override fun hasNextAd(): Boolean {
        return !queuedAds.isEmpty()
    }

    /**
     * All ads are supplied up front, so no further request is ever made.
     */
    override fun hasMoreRequests(): Boolean {
        return false
    }
}
