package com.naver.ads.internal.video

import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.vast.ResolvedAd
import java.util.LinkedList
import java.util.Queue

class PreparedAdsLoader(
    adsRequest: VideoAdsRequest,
    parsedAds: List<ResolvedAd>
) : BaseAdsLoader(adsRequest) {

    /**
     * Copied into a LinkedList so polling never alters the caller's list.
     */
    val queuedAds: Queue<ResolvedAd> = LinkedList(parsedAds)

    // The ads are already parsed, so there is nothing to fetch.
    override fun onRequestAds() {
        changeState(BaseAdsLoader.State.STATE_FETCHED)
    }

    override fun onLoadNextAd() {
        // Each call hands out one ad; once the queue is empty the loader returns to idle and
        // reports completion.
        queuedAds.poll()?.let { notifyAdLoaded(it) } ?: run {
            changeState(BaseAdsLoader.State.STATE_IDLE)
            notifyCompleted()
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
