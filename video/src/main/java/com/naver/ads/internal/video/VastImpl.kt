/*
 * Builds a VastImpl from a VAST root element: it reads the version attribute, then parseElements
 * sends each Error child's text into errors and each Ad child to AdImpl's own parser, keeping
 * document order.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Vast
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

internal data class VastImpl(
    override val version: String?,
    override val errors: List<String>,
    override val ads: List<AdImpl>,
) : Vast {

    internal companion object : XmlUnmarshallable<VastImpl> {

        const val VERSION_ATTR = "version"
        const val ERROR_TAG = "Error"
        const val AD_TAG = "Ad"

        /**
         * The version attribute is read first because XmlPullParser exposes attributes only while
         * positioned on the start tag, before parseElements moves on into the children.
         */
        @JvmStatic
        @Throws(XmlPullParserException::class, IOException::class)
        override fun createFromXmlPullParser(xpp: XmlPullParser): VastImpl {
            val errors = mutableListOf<String>()
            val ads = mutableListOf<AdImpl>()

            // attributes
            val version = xpp.getStringAttributeValue(VERSION_ATTR)
            // children - elements
            xpp.parseElements(
                ERROR_TAG to { errors.addIfNotNull(xpp.getContent()) },
                AD_TAG to { ads.add(AdImpl.createFromXmlPullParser(xpp)) },
            )
            return VastImpl(version, errors, ads)
        }
    }
}
