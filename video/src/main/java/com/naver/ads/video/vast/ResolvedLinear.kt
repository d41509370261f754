/*
 * Describes a linear creative: duration and skip offset as Long values, candidate media files, an
 * optional mezzanine and interactive file, caption files, and the ResolvedIcon list shown with it.
 */
package com.naver.ads.video.vast

import com.naver.ads.video.vast.raw.ClosedCaptionFile
import com.naver.ads.video.vast.raw.InteractiveCreativeFile
import com.naver.ads.video.vast.raw.MediaFile
import com.naver.ads.video.vast.raw.Mezzanine

interface ResolvedLinear : ResolvedCreative {
    val duration: Long
    val skipOffset: Long
    val mediaFiles: List<MediaFile>
    val mezzanine: Mezzanine?
    val interactiveCreativeFile: InteractiveCreativeFile?
    val closedCaptionFiles: List<ClosedCaptionFile>
    val icons: List<ResolvedIcon>
}
