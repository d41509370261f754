/*
 * Bundles the options a VideoAdsManager is initialized with. As a data class it compares by value
 * and offers copy, and @JvmOverloads gives Java callers a constructor for each run of leading
 * arguments, with the rest taking the defaults below.
 */
package com.naver.ads.video

import com.naver.ads.util.ClickHandler
import com.naver.ads.util.DefaultClickHandler
import com.naver.ads.video.player.DefaultCompanionAdViewGroup
import com.naver.ads.video.player.DefaultResolvedAdViewGroup
import com.naver.ads.video.player.ResolvedAdViewGroup
import com.naver.ads.video.player.ResolvedCompanionAdViewGroup
import com.naver.ads.video.player.VideoPlayer
import com.naver.ads.webview.AdWebViewController

/**
 * How a VideoAdsManager shows its ads: the click handler, how long a media file may take to load
 * (0 or less: no limit), whether the next ad is prepared while one plays, the views drawn over the
 * video and in companion slots, and which media files to play.
 */
data class VideoAdsRenderingOptions @JvmOverloads constructor(
    val clickHandler: ClickHandler = DefaultClickHandler(),
    val loadVideoTimeout: Long = DEFAULT_LOAD_VIDEO_TIMEOUT,
    val autoPrepareNextAd: Boolean = true,
    val adOverlayViewFactory: ResolvedAdViewGroup.Factory = DefaultResolvedAdViewGroup.Factory(),
    val companionAdViewFactory: ResolvedCompanionAdViewGroup.Factory = DefaultCompanionAdViewGroup.Factory(),
    val adWebViewControllerFactory: AdWebViewController.Factory = AdWebViewController.DEFAULT_FACTORY,
    override val maxBitrateKbps: Int = VideoPlayer.UNLIMITED_MAX_BITRATE_KBPS,
    override val mimeTypes: List<VideoAdMimeType> = DEFAULT_MIME_TYPES,
) : VideoAdsOptimizationOptions {
    companion object {
        /**
         * Eight seconds, in milliseconds.
         */
        const val DEFAULT_LOAD_VIDEO_TIMEOUT = 8_000L

        @JvmField
        val DEFAULT_MIME_TYPES: List<VideoAdMimeType> = VideoAdMimeType.values().toList()
    }
}
