/*
 * Turns a closed-caption file element into a parcelable value: the companion reads the type and
 * language attributes and the element's text through the parser, and parse gives Java callers a
 * static entry to the same reading.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.ClosedCaptionFile
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

@Parcelize
data class ClosedCaptionFileImpl(
    override val type: String?,
    override val language: String?,
    override val uri: String?,
) : ClosedCaptionFile {

    companion object : XmlUnmarshallable<ClosedCaptionFileImpl> {

        /**
         * Only the type and language come from attributes; the uri has no attribute name because
         * it is taken from the text content.
         */
        const val TYPE_ATTR = "type"
        const val LANGUAGE_ATTR = "language"

        /**
         * Static alias for Java callers; it delegates directly, so both entry points give
         * identical results.
         */
        @JvmStatic
        @Throws(
            XmlPullParserException::class,
            IOException::class
        )
        fun parse(parser: XmlPullParser): ClosedCaptionFileImpl {
            return createFromXmlPullParser(parser)
        }

        @Throws(
            XmlPullParserException::class,
            IOException::class
        )
        /**
         * Every field is optional: absent type or language attributes stay null, and the element's
         * text content becomes the uri.
         */
        override fun createFromXmlPullParser(xpp: XmlPullParser): ClosedCaptionFileImpl {
            // Named arguments run in the order written, so both attributes are read before
            // getContent, and XmlPullParser exposes attributes only at a start tag.
            return ClosedCaptionFileImpl(
                type = getStringAttributeValue(xpp, TYPE_ATTR),
                language = getStringAttributeValue(xpp, LANGUAGE_ATTR),
                uri = getContent(xpp)
            )
        }
    }
}
