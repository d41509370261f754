/*
 * Builds an immutable VAST Ad model from an XmlPullParser that is positioned on an Ad element. The
 * companion first reads the element's attributes while the parser still sits on the start tag. It
 * then hands each InLine or Wrapper child to that type's own parser through parseElements, and
 * assembles the results into an AdImpl.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Once
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Ad
import com.naver.ads.video.vast.raw.AdType
import java.io.IOException
import kotlin.jvm.JvmStatic
import kotlin.jvm.Throws
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

internal data class AdImpl(
    override val id: String?,
    override val sequence: Int?,
    override val conditionalAd: Boolean,
    override val adType: AdType,
    override val inLine: VastInLine?,
    override val wrapper: WrapperImpl?
) : Ad {

    companion object : XmlUnmarshallable<AdImpl> {
        internal const val ATTR_ID = "id"
        internal const val ATTR_SEQUENCE = "sequence"
        internal const val ATTR_CONDITIONAL_AD = "conditionalAd"
        internal const val ATTR_AD_TYPE = "adType"
        internal const val TAG_IN_LINE = "InLine"
        internal const val TAG_WRAPPER = "Wrapper"

        @Throws(XmlPullParserException::class, IOException::class)
        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): AdImpl {
            // Attributes are read before parseElements because XmlPullParser only exposes
            // attributes while positioned on the start tag, and parseElements moves past it.
            val id = getStringAttributeValue(xpp, ATTR_ID)
            val sequence = getIntegerAttributeValue(xpp, ATTR_SEQUENCE)
            val conditionalAd = getBooleanAttributeValue(xpp, ATTR_CONDITIONAL_AD, false)
            // If AdType.parse returns null, adType falls back to AdType.VIDEO, just as a missing
            // conditionalAd reads as false.
            val adType = AdType.parse(getStringAttributeValue(xpp, ATTR_AD_TYPE)) ?: AdType.VIDEO

            // Each child element may only be assigned once.
            var inLine by Once<VastInLine>()
            var wrapper by Once<WrapperImpl>()

            parseElements(
                xpp,
                TAG_IN_LINE to { inLine = VastInLine.createFromXmlPullParser(xpp) },
                TAG_WRAPPER to { wrapper = WrapperImpl.createFromXmlPullParser(xpp) }
            )

            return AdImpl(id, sequence, conditionalAd, adType, inLine, wrapper)
        }
    }
}
