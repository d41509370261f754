/*
 * Models pricing from ad XML: model and currency attributes plus optional price text, built by a
 * companion that reads them from an XmlPullParser on the element.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Pricing
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

@Parcelize
data class PricingImpl(
    override val model: String,
    override val currency: String,
    override val price: String?
) : Pricing {

    companion object : XmlUnmarshallable<PricingImpl> {

        const val MODEL_ATTR = "model"
        const val CURRENCY_ATTR = "currency"

        @JvmStatic
        @Throws(
            XmlPullParserException::class,
            IOException::class
        )
        fun parse(parser: XmlPullParser): PricingImpl {
            return createFromXmlPullParser(parser)
        }

        @Throws(
            XmlPullParserException::class,
            IOException::class
        )
        /**
         * Unlike CategoryImpl, nothing is validated here: a missing model or currency attribute
         * falls back to an empty string, so absent attributes never stop construction, and price
         * stays null whenever getContent returns null.
         */
        override fun createFromXmlPullParser(xpp: XmlPullParser): PricingImpl {
            return PricingImpl(
                model = getStringAttributeValue(xpp, MODEL_ATTR, ""),
                currency = getStringAttributeValue(xpp, CURRENCY_ATTR, ""),
                price = getContent(xpp)
            )
        }
    }
}
