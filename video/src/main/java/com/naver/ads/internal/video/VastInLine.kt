/*
 * Builds an in-memory model of a VAST InLine ad element from an XML pull parser. The companion
 * parser keeps one local per field and hands parseElements a table that pairs each child element
 * name with a handler. Each handler fills its local either from the element's text through
 * getContent or by passing the parser to the child type's own createFromXmlPullParser. Wrapper
 * elements such as AdVerifications, Creatives and Extensions get a nested parseElements call that
 * collects only their single repeated child tag. After the walk, the locals are copied into one
 * VastInLine.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Once
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.InLine
import kotlin.jvm.JvmStatic
import org.xmlpull.v1.XmlPullParser

/**
 * Holds the parsed InLine values. A single element that is absent stays null, and a repeated
 * element that is absent gives an empty list, because the parser starts every list empty.
 */
internal data class VastInLine(
    override val adSystem: AdSystemImpl?,
    override val adTitle: String?,
    override val impressions: List<String>,
    override val adServingId: String?,
    override val categories: List<CategoryImpl>,
    override val description: String?,
    override val advertiser: AdvertiserImpl?,
    override val pricing: PricingImpl?,
    override val survey: String?,
    override val errors: List<String>,
    override val adVerifications: List<VerificationImpl>,
    override val creatives: List<CreativeImpl>,
    override val extensions: List<VastNode>,
    override val viewableImpression: ViewableImpressionImpl?,
    override val expires: Int?
) : InLine {

    /**
     * Replaces the data-class default so the printed label reads InLineImpl instead of VastInLine,
     * listing the properties in constructor order.
     */
    override fun toString(): String =
        "InLineImpl(adSystem=$adSystem, adTitle=$adTitle, impressions=$impressions, adServingId=$adServingId, " +
            "categories=$categories, description=$description, advertiser=$advertiser, pricing=$pricing, " +
            "survey=$survey, errors=$errors, adVerifications=$adVerifications, creatives=$creatives, " +
            "extensions=$extensions, viewableImpression=$viewableImpression, expires=$expires)"

    /**
     * Serves as the XmlUnmarshallable factory for VastInLine, and the tag constants below are the
     * element names it dispatches on.
     */
    internal companion object InLineParser : XmlUnmarshallable<VastInLine> {
        const val adSystemTag = "AdSystem"
        const val adTitleTag = "AdTitle"
        const val impressionTag = "Impression"
        const val adServingIdTag = "AdServingId"
        const val categoryTag = "Category"
        const val descriptionTag = "Description"
        const val advertiserTag = "Advertiser"
        const val pricingTag = "Pricing"
        const val surveyTag = "Survey"
        const val errorTag = "Error"
        const val adVerificationsTag = "AdVerifications"
        const val verificationTag = "Verification"
        const val creativesTag = "Creatives"
        const val creativeTag = "Creative"
        const val extensionsTag = "Extensions"
        const val extensionTag = "Extension"
        const val viewableImpressionTag = "ViewableImpression"
        const val expiresTag = "Expires"

        /**
         * JvmStatic lets Java callers call this on VastInLine itself rather than through the
         * companion instance.
         */
        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): VastInLine {
            // This is a plain nullable var rather than a Once delegate, so a second AdSystem
            // element overwrites the first.
            var adSystem: AdSystemImpl? = null
            var adTitle by Once<String>()
            // Repeated elements accumulate here in the order the handlers run. The same ArrayList
            // object is later passed to the constructor as the List property.
            val impressions = ArrayList<String>()
            var adServingId by Once<String>()
            val categories = ArrayList<CategoryImpl>()
            var description by Once<String>()
            var advertiser by Once<AdvertiserImpl>()
            var pricing by Once<PricingImpl>()
            var survey by Once<String>()
            val errors = ArrayList<String>()
            val adVerifications = ArrayList<VerificationImpl>()
            val creatives = ArrayList<CreativeImpl>()
            val extensions = ArrayList<VastNode>()
            var viewableImpression by Once<ViewableImpressionImpl>()
            var expires by Once<Int>()

            // Each pair maps an element name to the lambda that consumes it. The lambdas close
            // over the locals above, so all parse state lives inside this one call.
            parseElements(
                xpp,
                adSystemTag to { adSystem = AdSystemImpl.createFromXmlPullParser(xpp) },
                adTitleTag to { adTitle = getContent(xpp) },
                impressionTag to { impressions.addIfNotNull(getContent(xpp)) },
                adServingIdTag to { adServingId = getContent(xpp) },
                categoryTag to { categories.add(CategoryImpl.createFromXmlPullParser(xpp)) },
                descriptionTag to { description = getContent(xpp) },
                advertiserTag to { advertiser = AdvertiserImpl.createFromXmlPullParser(xpp) },
                pricingTag to { pricing = PricingImpl.createFromXmlPullParser(xpp) },
                surveyTag to { survey = getContent(xpp) },
                errorTag to { errors.addIfNotNull(getContent(xpp)) },
                adVerificationsTag to {
                    // Only Verification children inside AdVerifications are collected. The
                    // Creatives and Extensions entries below follow the same pattern for Creative
                    // and Extension.
                    parseElements(
                        xpp,
                        verificationTag to { adVerifications.add(VerificationImpl.createFromXmlPullParser(xpp)) }
                    )
                },
                creativesTag to {
                    parseElements(
                        xpp,
                        creativeTag to { creatives.add(CreativeImpl.createFromXmlPullParser(xpp)) }
                    )
                },
                extensionsTag to {
                    parseElements(
                        xpp,
                        extensionTag to { extensions.add(VastNode.createFromXmlPullParser(xpp)) }
                    )
                },
                viewableImpressionTag to {
                    viewableImpression = ViewableImpressionImpl.createFromXmlPullParser(xpp)
                },
                expiresTag to { expires = getContent(xpp)?.toIntOrNull() }
            )

            // By this point, expires holds the Expires text read through toIntOrNull. For example,
            // "3600" gives 3600, while "1h" or a missing element leaves null.
            return VastInLine(
                adSystem = adSystem,
                adTitle = adTitle,
                impressions = impressions,
                adServingId = adServingId,
                categories = categories,
                description = description,
                advertiser = advertiser,
                pricing = pricing,
                survey = survey,
                errors = errors,
                adVerifications = adVerifications,
                creatives = creatives,
                extensions = extensions,
                viewableImpression = viewableImpression,
                expires = expires
            )
        }
    }
}
