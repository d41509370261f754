/*
 * Shows one companion ad creative inside a companion slot. The nested Factory decides which
 * creative the subclass-built group starts with, based on the slot size. initialize sends the
 * companion's selected resource to a web-view or image resolver that a subclass supplies.
 * setChildView swaps the rendered child in, and the endCard flag decides whether that child is
 * shown at once or stays invisible until showEndCardIfHasEndCard. destroy releases the listener
 * and the web controller, then detaches the group from the slot container.
 */
package com.naver.ads.video.player

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.naver.ads.internal.video.CompanionAdSlotImpl
import com.naver.ads.internal.video.getFitScore
import com.naver.ads.internal.video.selectResource
import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.VideoAdPlayError
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.ResourcesProvider
import com.naver.ads.webview.AdWebViewController

abstract class ResolvedCompanionAdViewGroup @JvmOverloads constructor(
    context: Context,
    private val adSlot: CompanionAdSlot,
    preSelectedCompanion: ResolvedCompanion? = null,
    private val companionCreatives: List<ResolvedCompanion> = listOf(),
) : UiElementViewGroup<ResolvedCompanion>(context) {

    private var currentCompanion: ResolvedCompanion? = null
    var adWebViewController: AdWebViewController? = null
    var endCard = false

    var videoAdsRequest: VideoAdsRequest? = null
        private set

    var childView: View? = null
        private set

    abstract class Factory {
        /**
         * A slot that wraps content on both axes accepts any creative. A fixed slot needs a
         * creative whose width and height equal the slot's, or create throws
         * COMPANION_ASSET_MISMATCH. Example: a 300x250 slot with creatives 300x250, 728x90 and
         * 300x250 gets the third.
         */
        fun create(
            context: Context,
            companionAdSlot: CompanionAdSlot,
            companionCreatives: List<ResolvedCompanion>,
        ): ResolvedCompanionAdViewGroup {
            val width = companionAdSlot.width
            val height = companionAdSlot.height

            return if (width == ViewGroup.LayoutParams.WRAP_CONTENT && height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (companionCreatives.size == 1) {
                    getResolvedCompanionAdViewGroup(context, companionAdSlot, companionCreatives[0])
                } else {
                    // With zero or several creatives nothing is preselected, and the whole list is
                    // kept for selectResolvedCompanion to choose from later by fit.
                    getResolvedCompanionAdViewGroup(context, companionAdSlot, companionCreatives = companionCreatives)
                }
            } else {
                // The last creative matching the slot size wins
                val companion = companionCreatives.lastOrNull { it.width == width && it.height == height }
                companion?.let { getResolvedCompanionAdViewGroup(context, companionAdSlot, it) }
                    ?: throw VideoAdPlayError(
                        VideoAdErrorCode.COMPANION_ASSET_MISMATCH,
                        "Unable to display Companion because creative dimensions do not fit within Companion display area",
                    )
            }
        }

        abstract fun getResolvedCompanionAdViewGroup(
            context: Context,
            companionAdSlot: CompanionAdSlot,
            preSelectedCompanion: ResolvedCompanion? = null,
            companionCreatives: List<ResolvedCompanion> = listOf(),
        ): ResolvedCompanionAdViewGroup
    }

    /**
     * The request and companion are stored before resolving, so any error event carries this
     * companion. Exceptions are caught only around the web-view path, where they become
     * COMPANION_AD_RENDERING_FAILED. Any resource that is neither web nor image content reports
     * VAST_PARSING_ERROR.
     */
    override fun initialize(
        trackingProvider: ResolvedCompanion,
        adsRequest: VideoAdsRequest,
        adsRenderingOptions: VideoAdsRenderingOptions,
    ) {
        this.videoAdsRequest = adsRequest
        currentCompanion = trackingProvider

        val resource = trackingProvider.selectResource()

        if (resource is ResourcesProvider.Resource.Html || resource is ResourcesProvider.Resource.IFrame) {
            try {
                resolveWebViewResource(trackingProvider, resource, adsRenderingOptions)
            } catch (e: Exception) {
                eventListener?.onEvent(CompanionEvent.Error(currentCompanion, VideoAdErrorCode.COMPANION_AD_RENDERING_FAILED))
            }
        } else if (resource is ResourcesProvider.Resource.Image) {
            resolveImageViewResource(trackingProvider, resource, adsRenderingOptions)
        } else {
            eventListener?.onEvent(CompanionEvent.Error(currentCompanion, VideoAdErrorCode.VAST_PARSING_ERROR))
        }
    }

    abstract fun resolveImageViewResource(
        resolvedCompanion: ResolvedCompanion,
        resource: ResourcesProvider.Resource,
        adsRenderingOptions: VideoAdsRenderingOptions,
    )

    abstract fun resolveWebViewResource(
        resolvedCompanion: ResolvedCompanion,
        resource: ResourcesProvider.Resource,
        adsRenderingOptions: VideoAdsRenderingOptions,
    )

    abstract fun hasEndCard(): Boolean

    /**
     * Nulling the controller after destroying it keeps a repeated call from destroying it twice.
     */
    internal fun destroy() {
        eventListener = null
        adWebViewController?.destroy()
        adWebViewController = null

        adSlot.container.removeView(this)
    }

    /**
     * onFailure gets null when this group is not an end card. It gets a
     * COMPANION_AD_FETCHING_FAILED error when it is an end card but hasEndCard is false. Only the
     * success case makes the group visible, and there onFailure is not called.
     */
    internal fun showEndCardIfHasEndCard(onFailure: (CompanionEvent.Error?) -> Unit) {
        if (endCard) {
            if (hasEndCard()) {
                visibility = VISIBLE
            } else {
                onFailure(
                    CompanionEvent.Error(
                        currentCompanion,
                        VideoAdErrorCode.COMPANION_AD_FETCHING_FAILED,
                    ),
                )
            }
        } else {
            onFailure(null)
        }
    }

    /**
     * Returns the creative with the highest getFitScore for the container. It returns null for a
     * zero or negative height or an empty list, and width is not checked here. Because the sort is
     * stable, the earliest of equally scored creatives wins.
     */
    fun selectResolvedCompanion(containerWidth: Int, containerHeight: Int): ResolvedCompanion? {
        if (containerHeight > 0) {
            val sortedCreative = companionCreatives.sortedByDescending {
                it.getFitScore(containerWidth, containerHeight)
            }

            return sortedCreative.getOrNull(0)
        }

        return null
    }

    /**
     * An end-card child is attached but kept INVISIBLE until showEndCardIfHasEndCard reveals it. A
     * concurrent child is shown right away. The tag is copied only when the slot is a
     * CompanionAdSlotImpl, otherwise it becomes null.
     */
    fun setChildView(childView: View, resolvedCompanion: ResolvedCompanion) {
        if (endCard) {
            setEndCardChildView(resolvedCompanion)
            visibility = INVISIBLE
        } else {
            setConcurrentChildView(resolvedCompanion)
            visibility = VISIBLE
        }

        childView.tag = (adSlot as? CompanionAdSlotImpl)?.tag

        // Replace the previously attached child view
        removeView(this.childView)
        addView(childView)

        this.childView = childView
    }

    abstract fun setEndCardChildView(resolvedCompanion: ResolvedCompanion)

    abstract fun setConcurrentChildView(resolvedCompanion: ResolvedCompanion)
}
