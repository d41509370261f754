/*
 * Groups media files with an optional mezzanine, interactive file and caption files.
 */
package com.naver.ads.video.vast.raw

interface MediaFiles {
    val mediaFile : List<MediaFile>

    val mezzanine : Mezzanine?

    val interactiveCreativeFile : InteractiveCreativeFile?

    val closedCaptionFiles : List<ClosedCaptionFile>
}
