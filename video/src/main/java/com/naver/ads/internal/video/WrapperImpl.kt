/*
 * Turns a VAST Wrapper element, read from an XmlPullParser, into a WrapperImpl value. The
 * companion's createFromXmlPullParser first reads three boolean attributes from the current start
 * tag. It then walks the child elements with parseElements, sending each known tag to a handler
 * that either appends to a list or sets a single value held through a Once delegate.
 * AdVerifications, Extensions and Creatives are containers whose item tags are parsed by a nested
 * parseElements call. The gathered values are then packed into the data class.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Once
import com.naver.ads.util.Validate
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Wrapper
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * The defaults of true and false match the defaults passed when reading those attributes, while
 * fallbackOnNoAd has no default and stays nullable.
 */
internal data class WrapperImpl(
    override val followAdditionalWrappers: Boolean = true,
    override val allowMultipleAds: Boolean = false,
    override val fallbackOnNoAd: Boolean?,
    override val impressions: List<String>,
    override val vastAdTagUri: String,
    override val adSystem: AdSystemImpl?,
    override val errors: List<String>,
    override val viewableImpression: ViewableImpressionImpl?,
    override val adVerifications: List<VerificationImpl>,
    override val extensions: List<VastNode>,
    override val creatives: List<CreativeImpl>,
    override val blockedAdCategories: List<String>,
) : Wrapper {

    /**
     * Naming the companion as an XmlUnmarshallable lets callers parse a Wrapper through the class
     * name, the same way AdSystemImpl and CreativeImpl are parsed here.
     */
    companion object WrapperXmlParser : XmlUnmarshallable<WrapperImpl> {

        const val ATTR_FOLLOW_ADDITIONAL_WRAPPERS = "followAdditionalWrappers"
        const val ATTR_ALLOW_MULTIPLE_ADS = "allowMultipleAds"
        const val ATTR_FALLBACK_ON_NO_AD = "fallbackOnNoAd"

        const val TAG_IMPRESSION = "Impression"

        const val TAG_VAST_AD_TAG_URI = "VastAdTagUri"

        const val TAG_AD_SYSTEM = "AdSystem"

        const val TAG_ERROR = "Error"
        const val TAG_VIEWABLE_IMPRESSION = "ViewableImpression"

        const val TAG_AD_VERIFICATIONS = "AdVerifications"
        const val TAG_VERIFICATION = "Verification"

        const val TAG_EXTENSIONS = "Extensions"
        const val TAG_EXTENSION = "Extension"

        const val TAG_CREATIVES = "Creatives"
        const val TAG_CREATIVE = "Creative"
        const val TAG_BLOCKED_AD_CATEGORIES = "BlockedAdCategories"

        @JvmStatic
        @Throws(XmlPullParserException::class, IOException::class)
        override fun createFromXmlPullParser(xpp: XmlPullParser): WrapperImpl {
            // Attributes are read before parseElements runs, while the parser still sits on the
            // Wrapper start tag where they are available.
            val followAdditionalWrappers = xpp.getBooleanAttributeValue(ATTR_FOLLOW_ADDITIONAL_WRAPPERS, true)
            val allowMultipleAds = xpp.getBooleanAttributeValue(ATTR_ALLOW_MULTIPLE_ADS, false)
            // No default is given here, matching the nullable fallbackOnNoAd field.
            val fallbackOnNoAd = xpp.getBooleanAttributeValue(ATTR_FALLBACK_ON_NO_AD)

            val impressions = mutableListOf<String>()
            var vastAdTagUri by Once<String>()
            var adSystem by Once<AdSystemImpl>()
            val errors = mutableListOf<String>()
            var viewableImpression by Once<ViewableImpressionImpl>()
            val adVerifications = mutableListOf<VerificationImpl>()
            val extensions = mutableListOf<VastNode>()
            val creatives = mutableListOf<CreativeImpl>()
            val blockedAdCategories = mutableListOf<String>()

            // Each pair maps a child tag name to the lambda run for it. Repeated Impression, Error
            // or BlockedAdCategories tags each add one entry, and addIfNotNull skips content that
            // comes back null.
            xpp.parseElements(
                TAG_IMPRESSION to { impressions.addIfNotNull(xpp.getContent()) },
                TAG_VAST_AD_TAG_URI to { vastAdTagUri = xpp.getContent() },
                TAG_AD_SYSTEM to { adSystem = AdSystemImpl.createFromXmlPullParser(xpp) },
                TAG_ERROR to { errors.addIfNotNull(xpp.getContent()) },
                TAG_VIEWABLE_IMPRESSION to {
                    viewableImpression = ViewableImpressionImpl.createFromXmlPullParser(xpp)
                },
                TAG_AD_VERIFICATIONS to {
                    // This inner walk only handles Verification children of AdVerifications. Two
                    // AdVerifications blocks add to the same list.
                    xpp.parseElements(
                        TAG_VERIFICATION to { adVerifications += VerificationImpl.createFromXmlPullParser(xpp) }
                    )
                },
                TAG_EXTENSIONS to {
                    xpp.parseElements(TAG_EXTENSION to { extensions += VastNode.createFromXmlPullParser(xpp) })
                },
                TAG_CREATIVES to {
                    xpp.parseElements(TAG_CREATIVE to { creatives += CreativeImpl.createFromXmlPullParser(xpp) })
                },
                TAG_BLOCKED_AD_CATEGORIES to { blockedAdCategories.addIfNotNull(xpp.getContent()) },
            )

            // The mutable lists are handed over as List, so the result exposes them read-only
            // through the Wrapper type.
            return WrapperImpl(
                followAdditionalWrappers = followAdditionalWrappers,
                allowMultipleAds = allowMultipleAds,
                fallbackOnNoAd = fallbackOnNoAd,
                impressions = impressions,
                vastAdTagUri = Validate.checkNotNull(vastAdTagUri, "VastAdTagUri elem is required value."),
                adSystem = adSystem,
                errors = errors,
                viewableImpression = viewableImpression,
                adVerifications = adVerifications,
                extensions = extensions,
                creatives = creatives,
                blockedAdCategories = blockedAdCategories,
            )
        }
    }
}
