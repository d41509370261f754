/*
 * Models a category entry from ad XML, made of a required authority attribute and optional text
 * content. A companion object builds instances straight from an XmlPullParser that sits on the
 * element.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Validate
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Category
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

@Parcelize
data class CategoryImpl(
    override val authority: String,
    override val categoryCode: String?,
) : Category {

    /**
     * The companion acts as the unmarshaller, so callers parse through CategoryImpl itself rather
     * than through an instance.
     */
    companion object : XmlUnmarshallable<CategoryImpl> {

        const val AUTHORITY_ATTR = "authority"

        /**
         * JvmStatic exposes parse as a static method to Java callers; it only forwards to
         * createFromXmlPullParser.
         */
        @JvmStatic
        @Throws(
            XmlPullParserException::class,
            IOException::class
        )
        fun parse(parser: XmlPullParser): CategoryImpl {
            return createFromXmlPullParser(parser)
        }

        @Throws(
            XmlPullParserException::class,
            IOException::class
        )
        override fun createFromXmlPullParser(xpp: XmlPullParser): CategoryImpl {
            // The content is read before the required attribute is validated.
            val authority = getStringAttributeValue(xpp, AUTHORITY_ATTR)
            val categoryCode = getContent(xpp)
            return CategoryImpl(
                authority = Validate.checkNotNull(authority, "$AUTHORITY_ATTR is required element."),
                categoryCode = categoryCode
            )
        }
    }
}
