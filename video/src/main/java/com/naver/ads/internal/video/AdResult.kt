package com.naver.ads.internal.video

import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.vast.raw.Extension

/**
 * An ad that was rejected while resolving, with what its rejection is reported to.
 */
internal interface AdResult {
    val error: VideoAdLoadError
    val errorUrlTemplates: List<String>
    val extensions: List<Extension>
}
