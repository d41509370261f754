/*
 * Holds one parsed VAST Creative element and turns its parts into resolver objects. The
 * companion's createFromXmlPullParser reads the element's attributes, then walks its children with
 * parseElements. It gathers UniversalAdId and CreativeExtension nodes into lists, and stores the
 * Linear, NonLinearAds and CompanionAds children as single values. createResolvedCreatives then
 * wraps each linear, non-linear and companion part in its own resolver, and every resolver
 * receives this creative.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Once
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.ResolvedCreative
import com.naver.ads.video.vast.raw.Creative
import org.xmlpull.v1.XmlPullParser

internal data class CreativeImpl(
    override val id: String?,
    override val adId: String?,
    override val sequence: Int?,
    override val apiFramework: String?,
    override val universalAdIds: List<UniversalAdIdImpl>,
    override val creativeExtensions: List<VastNode>,
    override val linear: LinearImpl?,
    override val nonLinearAds: NonLinearAdsImpl?,
    override val companionAds: CompanionAdsImpl?,
) : Creative {

    /**
     * Resolvers come out in a fixed order: the linear one first, then one per non-linear, then one
     * per companion. For example, one Linear, two NonLinear and three Companion children give six
     * resolvers, with the linear one at index 0. A creative with none of these parts gives an
     * empty list.
     */
    fun createResolvedCreatives(): List<ResolvedCreativeBase<out ResolvedCreative>> {
        val resolvers = mutableListOf<ResolvedCreativeBase<out ResolvedCreative>>()
        linear?.let {
            resolvers.add(LinearResolver(this, it))
        }
        // A null NonLinearAds or a null nonLinears list adds nothing, and neither stops the
        // companion step below.
        nonLinearAds?.nonLinears?.let { nonlinears ->
            for (nonLinear in nonlinears) {
                resolvers.add(NonLinearCreativeResolver(this, nonLinear))
            }
        }

        companionAds?.companions?.let { companions ->
            for (companion in companions) {
                resolvers.add(CompanionResolver(this, companion))
            }
        }

        return resolvers
    }

    companion object : XmlUnmarshallable<CreativeImpl> {
        const val ATTR_ID = "id"
        const val ATTR_AD_ID = "adId"
        const val ATTR_SEQUENCE = "sequence"
        const val ATTR_API_FRAMEWORK = "apiFramework"
        const val TAG_UNIVERSAL_AD_ID = "UniversalAdId"
        const val TAG_CREATIVE_EXTENSIONS = "CreativeExtensions"
        const val TAG_CREATIVE_EXTENSION = "CreativeExtension"
        const val TAG_LINEAR = "Linear"
        const val TAG_NON_LINEAR_ADS = "NonLinearAds"
        const val TAG_COMPANION_ADS = "CompanionAds"

        /**
         * Parses the current xml tag as Creative element.
         *
         * @param xpp The [XmlPullParser] at the element to parse.
         * @return [CreativeImpl] representing the parsed xml tag.
         */
        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): CreativeImpl {
            // Attributes are read before parseElements runs, while the parser still sits on this
            // element's start tag, which is where XmlPullParser exposes attributes.
            val id = getStringAttributeValue(xpp, ATTR_ID)
            val adId = getStringAttributeValue(xpp, ATTR_AD_ID)
            val sequence = getIntegerAttributeValue(xpp, ATTR_SEQUENCE)
            val apiFramework = getStringAttributeValue(xpp, ATTR_API_FRAMEWORK)
            // A tag that repeats appends a new entry each time, so these lists keep every
            // occurrence in document order.
            val universalAdIds = mutableListOf<UniversalAdIdImpl>()
            val creativeExtensions = mutableListOf<VastNode>()
            var linear: LinearImpl? by Once()
            var nonLinearAds: NonLinearAdsImpl? by Once()
            var companionAds: CompanionAdsImpl? by Once()

            parseElements(
                xpp,
                TAG_UNIVERSAL_AD_ID to {
                    universalAdIds.add(UniversalAdIdImpl.createFromXmlPullParser(xpp))
                },
                TAG_CREATIVE_EXTENSIONS to {
                    // CreativeExtensions is only a container, so a nested parseElements descends
                    // into it and collects only its CreativeExtension children.
                    parseElements(
                        xpp,
                        TAG_CREATIVE_EXTENSION to {
                            creativeExtensions.add(VastNode.createFromXmlPullParser(xpp))
                        }
                    )
                },
                TAG_LINEAR to {
                    linear = LinearImpl.createFromXmlPullParser(xpp)
                },
                TAG_NON_LINEAR_ADS to {
                    nonLinearAds = NonLinearAdsImpl.createFromXmlPullParser(xpp)
                },
                TAG_COMPANION_ADS to {
                    companionAds = CompanionAdsImpl.createFromXmlPullParser(xpp)
                },
            )

            // A part whose tag never appeared is passed as null, and the matching step of
            // createResolvedCreatives skips it.
            return CreativeImpl(
                id = id,
                adId = adId,
                sequence = sequence,
                apiFramework = apiFramework,
                universalAdIds = universalAdIds,
                creativeExtensions = creativeExtensions,
                linear = linear,
                nonLinearAds = nonLinearAds,
                companionAds = companionAds
            )
        }
    }
}
