/*
 * Builds an AdParameters value from a VAST AdParameters element. Its companion parser reads the
 * xmlEncoded attribute, then the element's text content, and wraps both in this data class.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.AdParameters
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

internal data class AdParametersImpl(
    override val xmlEncoded: Boolean?,
    override val metaData: String?
) : AdParameters {

    companion object AdParametersParser : XmlUnmarshallable<AdParametersImpl> {
        const val ATTR_XML_ENCODED = "xmlEncoded"

        @JvmStatic
        @Throws(XmlPullParserException::class, IOException::class)
        override fun createFromXmlPullParser(xpp: XmlPullParser): AdParametersImpl {
            // The attribute is read first, while the parser still sits on the start tag, because
            // getContent then moves on into the element's text.
            val xmlEncoded =
                getBooleanAttributeValue(
                    xpp,
                    ATTR_XML_ENCODED
                )
            val content = getContent(xpp)
            return AdParametersImpl(xmlEncoded, content)
        }
    }
}
