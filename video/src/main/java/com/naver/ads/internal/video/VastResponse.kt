/*
 * Builds a VastResponse from a pull parser positioned on the root element: it reads the version
 * attribute, then parseElements hands each Error or Ad child to its handler, keeping document
 * order.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Vast
import org.xmlpull.v1.XmlPullParser

internal data class VastResponse(
    override val version: String?,
    override val errors: List<String>,
    override val ads: List<AdImpl>
) : Vast {

    override fun toString(): String = "VastImpl(version=$version, errors=$errors, ads=$ads)"

    companion object : XmlUnmarshallable<VastResponse> {
        private const val VERSION_ATTRIBUTE = "version"
        private const val ERROR_ELEMENT = "Error"
        private const val AD_ELEMENT = "Ad"

        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): VastResponse {
            val errors = mutableListOf<String>()
            val ads = mutableListOf<AdImpl>()

            // Read before parseElements, because pull-parser attributes are only available while
            // the parser sits on the start tag.
            val version = xpp.getStringAttributeValue(VERSION_ATTRIBUTE)
            // Error text is added only when non-null.
            xpp.parseElements(
                ERROR_ELEMENT to { errors.addIfNotNull(xpp.getContent()) },
                AD_ELEMENT to { ads.add(AdImpl.createFromXmlPullParser(xpp)) }
            )

            return VastResponse(version, errors, ads)
        }
    }
}
