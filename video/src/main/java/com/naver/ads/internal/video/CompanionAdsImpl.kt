/*
 * Builds a companion-ads model from a VAST XML element. It reads the required attribute through
 * ResolvedCompanion.Required.parse. It then collects each child companion element, parsed by
 * CompanionAdImpl from the same parser, into a list.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.raw.CompanionAds
import kotlin.jvm.JvmStatic
import org.xmlpull.v1.XmlPullParser

internal data class CompanionAdsImpl(
    override val required: ResolvedCompanion.Required?,
    override val companions: List<CompanionAdImpl>,
) : CompanionAds {

    companion object : XmlUnmarshallable<CompanionAdsImpl> {

        const val requiredAttributeName = "required"
        const val companionElementName = "companion"

        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): CompanionAdsImpl {
            val required = ResolvedCompanion.Required.parse(getStringAttributeValue(xpp, requiredAttributeName))
            val companions = mutableListOf<CompanionAdImpl>()
            // The lambda registered under the companion element name parses from the shared parser
            // and appends, so list order follows the calls parseElements makes.
            parseElements(xpp, companionElementName to { companions.add(CompanionAdImpl.createFromXmlPullParser(xpp)) })
            return CompanionAdsImpl(required, companions)
        }
    }
}
