/*
 * Builds the media-files part of a VAST creative from XML by passing child tags to per-element
 * handlers. Each MediaFile tag is parsed and appended in document order, and Mezzanine and
 * InteractiveCreativeFile fill single optional slots. ClosedCaptionFiles is a wrapper tag, so its
 * ClosedCaptionFile children are read by a nested pass into one flat list. Every handler reads
 * from the same parser, so each must be invoked while the parser sits on the tag it belongs to.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Once
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.MediaFiles
import java.io.IOException
import kotlin.jvm.JvmStatic
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

internal data class MediaFilesImpl(
    override val mediaFile: List<MediaFileImpl>,
    override val mezzanine: MezzanineImpl?,
    override val interactiveCreativeFile: InteractiveCreativeFileImpl?,
    override val closedCaptionFiles: List<ClosedCaptionFileImpl>,
) : MediaFiles {

    companion object : XmlUnmarshallable<MediaFilesImpl> {
        const val MEDIA_FILE_TAG = "MediaFile"
        const val MEZZANINE_TAG = "Mezzanine"
        const val INTERACTIVE_CREATIVE_FILE_TAG = "InteractiveCreativeFile"
        const val CLOSED_CAPTION_FILES_TAG = "ClosedCaptionFiles"
        const val CLOSED_CAPTION_FILE_TAG = "ClosedCaptionFile"

        @JvmStatic
        @Throws(XmlPullParserException::class, IOException::class)
        override fun createFromXmlPullParser(xpp: XmlPullParser): MediaFilesImpl {
            val mediaFile = mutableListOf<MediaFileImpl>()
            // Mezzanine and InteractiveCreativeFile are held through Once delegates instead of
            // plain vars, and they stay null when the tag is absent.
            var mezzanine: MezzanineImpl? by Once()
            var interactiveCreativeFile: InteractiveCreativeFileImpl? by Once()
            val closedCaptionFiles: MutableList<ClosedCaptionFileImpl> = mutableListOf()
            parseElements(
                xpp,
                MEDIA_FILE_TAG to { mediaFile.add(MediaFileImpl.createFromXmlPullParser(xpp)) },
                MEZZANINE_TAG to { mezzanine = MezzanineImpl.createFromXmlPullParser(xpp) },
                INTERACTIVE_CREATIVE_FILE_TAG to {
                    interactiveCreativeFile = InteractiveCreativeFileImpl.createFromXmlPullParser(xpp)
                },
                CLOSED_CAPTION_FILES_TAG to {
                    // The nested pass works on the same parser, so captions from several wrapper
                    // tags all go into the single closedCaptionFiles list.
                    parseElements(
                        xpp,
                        CLOSED_CAPTION_FILE_TAG to {
                            closedCaptionFiles.add(ClosedCaptionFileImpl.createFromXmlPullParser(xpp))
                        }
                    )
                }
            )
            // Lists are empty, not null, when no matching tags appear.
            return MediaFilesImpl(
                mediaFile = mediaFile,
                mezzanine = mezzanine,
                interactiveCreativeFile = interactiveCreativeFile,
                closedCaptionFiles = closedCaptionFiles,
            )
        }
    }
}
