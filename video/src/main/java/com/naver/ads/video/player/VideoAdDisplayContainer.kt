package com.naver.ads.video.player

import android.view.ViewGroup

/**
 * A container holding the ad view container, the [VideoAdPlayer] and an optional [CompanionAdSlot].
 */
public data class VideoAdDisplayContainer @JvmOverloads constructor(
    val adContainer: ViewGroup,
    val adPlayer: VideoAdPlayer,
    val companionAdSlot: CompanionAdSlot? = null,
)
