/*
 * Builds a companion ad model from one XML companion element that an XmlPullParser is positioned
 * on. The parse first reads the element's attributes, then walks its child elements, sending each
 * known tag to a handler that either appends to a list or sets a single value. It then builds the
 * data class from those values. Static resources, ad parameters and tracking entries are parsed by
 * their own classes, which read from the same parser.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Once
import com.naver.ads.util.Validate
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.ResolvedCompanion.RenderingMode
import com.naver.ads.video.vast.raw.CompanionAd
import org.xmlpull.v1.XmlPullParser
import kotlin.jvm.JvmStatic

/**
 * Carries what the parse reads. Width and height are the only non-null numbers; the other
 * attributes stay null when absent, and each repeatable child element becomes a list that may be
 * empty.
 */
internal data class CompanionAdImpl(
    override val width: Int,
    override val height: Int,
    override val id: String?,
    override val assetWidth: Int?,
    override val assetHeight: Int?,
    override val expandedWidth: Int?,
    override val expandedHeight: Int?,
    override val adSlotId: String?,
    override val renderingMode: RenderingMode,
    override val staticResources: List<StaticResourceImpl>,
    override val iFrameResources: List<String>,
    override val htmlResources: List<String>,
    override val adParameters: AdParametersImpl?,
    override val altText: String?,
    override val companionClickTrackings: List<String>,
    override val companionClickThrough: String?,
    override val trackingEvents: List<TrackingImpl>
): CompanionAd {
    /**
     * Serves as the parser for this type, and its constants hold the exact attribute and tag names
     * that are matched.
     */
    companion object : XmlUnmarshallable<CompanionAdImpl> {
        const val WIDTH_ATTR = "width"
        const val HEIGHT_ATTR = "height"
        const val ID_ATTR = "id"
        const val ASSET_WIDTH_ATTR = "assetWidth"
        const val ASSET_HEIGHT_ATTR = "assetHeight"
        const val EXPANDED_WIDTH_ATTR = "expandedWidth"
        const val EXPANDED_HEIGHT_ATTR = "expandedHeight"
        const val AD_SLOT_ID_ATTR = "adSlotID"
        const val RENDERING_MODE_ATTR = "renderingMode"

        const val STATIC_RESOURCE_TAG = "StaticResource"
        const val IFRAME_RESOURCE_TAG = "IFrameResource"
        const val HTML_RESOURCE_TAG = "HTMLResource"
        const val AD_PARAMETERS_TAG = "AdParameters"
        const val ALT_TEXT_TAG = "AltText"
        const val COMPANION_CLICK_TRACKING_TAG = "CompanionClickTracking"
        const val COMPANION_CLICK_THROUGH_TAG = "CompanionClickThrough"
        const val TRACKING_EVENTS_TAG = "TrackingEvents"
        const val TRACKING_TAG = "Tracking"

        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): CompanionAdImpl {
            val width = xpp.getIntegerAttributeValue(WIDTH_ATTR)
            val height = xpp.getIntegerAttributeValue(HEIGHT_ATTR)
            val id = xpp.getStringAttributeValue(ID_ATTR)
            val assetWidth = xpp.getIntegerAttributeValue(ASSET_WIDTH_ATTR)
            val assetHeight = xpp.getIntegerAttributeValue(ASSET_HEIGHT_ATTR)
            val expandedWidth = xpp.getIntegerAttributeValue(EXPANDED_WIDTH_ATTR)
            val expandedHeight = xpp.getIntegerAttributeValue(EXPANDED_HEIGHT_ATTR)
            val adSlotId = xpp.getStringAttributeValue(AD_SLOT_ID_ATTR)
            // Falls back to DEFAULT whenever parse yields null, for example when the renderingMode
            // attribute is missing.
            val renderingMode = RenderingMode.parse(
                xpp.getStringAttributeValue(RENDERING_MODE_ATTR)
            ) ?: RenderingMode.DEFAULT

            val staticResources = mutableListOf<StaticResourceImpl>()
            val iFrameResources = mutableListOf<String>()
            val htmlResources = mutableListOf<String>()
            // These three single-valued children are held through Once delegates, while the
            // repeatable children collect into lists.
            var adParameters by Once<AdParametersImpl>()
            var altText by Once<String>()
            val companionClickTrackings = mutableListOf<String>()
            var companionClickThrough by Once<String>()
            val trackingEvents = mutableListOf<TrackingImpl>()

            xpp.parseElements(
                STATIC_RESOURCE_TAG to {
                    staticResources.add(StaticResourceImpl.createFromXmlPullParser(xpp))
                },
                IFRAME_RESOURCE_TAG to {
                    // Only non-null content is kept, so an element that yields no content adds
                    // nothing rather than a null entry.
                    iFrameResources.addIfNotNull(xpp.getContent())
                },
                HTML_RESOURCE_TAG to {
                    htmlResources.addIfNotNull(xpp.getContent())
                },
                AD_PARAMETERS_TAG to {
                    adParameters = AdParametersImpl.createFromXmlPullParser(xpp)
                },
                ALT_TEXT_TAG to {
                    altText = xpp.getContent()
                },
                COMPANION_CLICK_TRACKING_TAG to {
                    companionClickTrackings.addIfNotNull(xpp.getContent())
                },
                COMPANION_CLICK_THROUGH_TAG to {
                    companionClickThrough = xpp.getContent()
                },
                TRACKING_EVENTS_TAG to {
                    // TrackingEvents is only a wrapper, so a nested parseElements call collects
                    // its Tracking children into the same trackingEvents list.
                    xpp.parseElements(
                        TRACKING_TAG to {
                            trackingEvents.add(TrackingImpl.createFromXmlPullParser(xpp))
                        }
                    )
                }
            )

            // Width and height are checked here, after the children are parsed, so a companion
            // that lacks either one is rejected with the given message, not built with a default.
            return CompanionAdImpl(
                Validate.checkNotNull(width, "width is required attribute."),
                Validate.checkNotNull(height, "height is required attribute."),
                id,
                assetWidth,
                assetHeight,
                expandedWidth,
                expandedHeight,
                adSlotId,
                renderingMode,
                staticResources,
                iFrameResources,
                htmlResources,
                adParameters,
                altText,
                companionClickTrackings,
                companionClickThrough,
                trackingEvents
            )
        }
    }
}
