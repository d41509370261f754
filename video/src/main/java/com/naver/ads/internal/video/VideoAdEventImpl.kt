/*
 * Immutable event value pairing an event type with its optional selected ad and string key-value
 * ad data.
 */
package com.naver.ads.internal.video

import com.naver.ads.video.VideoAdEvent
import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.vast.SelectedAd

internal data class VideoAdEventImpl(
    override val ad: SelectedAd?,
    override val type: VideoAdEventType,
    override val adData: Map<String, String>
) : VideoAdEvent
