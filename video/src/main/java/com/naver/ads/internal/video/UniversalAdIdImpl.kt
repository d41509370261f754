/*
 * Reads a universal ad id element from XML: two attributes and the element's text content, each
 * replaced by "unknown" when missing. The result is Parcelable through Parcelize.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.UniversalAdId
import java.io.IOException
import kotlin.jvm.JvmStatic
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * The constructor defaults equal the parser's fallbacks, so a no-argument instance equals one
 * parsed from an element with no attributes and no text.
 */
@Parcelize
data class UniversalAdIdImpl(
    override val idRegistry: String = UNKNOWN_VALUE,
    override val idValue: String = UNKNOWN_VALUE,
    override val value: String = UNKNOWN_VALUE
) : UniversalAdId {

    companion object : XmlUnmarshallable<UniversalAdIdImpl> {
        const val ID_REGISTRY_ATTR = "idRegistry"
        const val ID_VALUE_ATTR = "idValue"
        const val UNKNOWN_VALUE = "unknown"

        @JvmStatic
        @Throws(XmlPullParserException::class, IOException::class)
        override fun createFromXmlPullParser(xpp: XmlPullParser): UniversalAdIdImpl {
            // Both attributes are read before the content.
            val idRegistry = xpp.getStringAttributeValue(ID_REGISTRY_ATTR, UNKNOWN_VALUE)
            val idValue = xpp.getStringAttributeValue(ID_VALUE_ATTR, UNKNOWN_VALUE)
            // Null content becomes "unknown" as well, so value is never null.
            val value = xpp.getContent() ?: UNKNOWN_VALUE

            return UniversalAdIdImpl(
                idRegistry = idRegistry,
                idValue = idValue,
                value = value
            )
        }
    }
}
