/*
 * Parses a VAST NonLinear element into an immutable NonLinearAd. The companion parser first reads
 * the element's attributes, converting the minimum suggested duration through TimeOffsets. It then
 * gives parseElements a set of pairs, each mapping a child element name to a handler. Each handler
 * adds to a local list or sets the click-through, and the collected values go to the data class
 * constructor at the end. The lists are created fresh on every call, so separate parses share no
 * state.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Once
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.NonLinearAd
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import kotlin.jvm.JvmStatic

/**
 * Each attribute-backed field is nullable except minSuggestedDuration, which holds whatever Long
 * TimeOffsets.parseDuration returns.
 */
internal data class NonLinearAdImpl(
    override val id: String?,
    override val width: Int?,
    override val height: Int?,
    override val expandedWidth: Int?,
    override val expandedHeight: Int?,
    override val scalable: Boolean?,
    override val maintainAspectRatio: Boolean?,
    override val apiFramework: String?,
    override val minSuggestedDuration: Long,
    override val staticResources: List<StaticResourceImpl>,
    override val iFrameResources: List<String>,
    override val htmlResources: List<String>,
    override val nonLinearClickThrough: String?,
    override val nonLinearClickTrackings: List<String>
) : NonLinearAd {

    companion object NonLinearAdParser : XmlUnmarshallable<NonLinearAdImpl> {
        const val ATTR_ID = "id"
        const val ATTR_WIDTH = "width"
        const val ATTR_HEIGHT = "height"
        const val ATTR_EXPANDED_WIDTH = "expandedWidth"
        const val ATTR_EXPANDED_HEIGHT = "expandedHeight"
        const val ATTR_SCALABLE = "scalable"
        const val ATTR_MAINTAIN_ASPECT_RATIO = "maintainAspectRatio"
        const val ATTR_API_FRAMEWORK = "apiFramework"
        const val ATTR_MIN_SUGGESTED_DURATION = "minSuggestedDuration"
        const val ELEM_STATIC_RESOURCE = "StaticResource"
        const val ELEM_IFRAME_RESOURCE = "IFrameResource"
        const val ELEM_HTML_RESOURCE = "HTMLResource"
        const val ELEM_NON_LINEAR_CLICK_THROUGH = "NonLinearClickThrough"
        const val ELEM_NON_LINEAR_CLICK_TRACKING = "NonLinearClickTracking"

        @JvmStatic
        @Throws(XmlPullParserException::class, IOException::class)
        override fun createFromXmlPullParser(xpp: XmlPullParser): NonLinearAdImpl {
            // All attributes are read before parseElements runs, because XmlPullParser exposes
            // attributes only while it is positioned on the start tag.
            val id = getStringAttributeValue(xpp, ATTR_ID)
            val width = getIntegerAttributeValue(xpp, ATTR_WIDTH)
            val height = getIntegerAttributeValue(xpp, ATTR_HEIGHT)
            val expandedWidth = getIntegerAttributeValue(xpp, ATTR_EXPANDED_WIDTH)
            val expandedHeight = getIntegerAttributeValue(xpp, ATTR_EXPANDED_HEIGHT)
            val scalable = getBooleanAttributeValue(xpp, ATTR_SCALABLE)
            val maintainAspectRatio =
                getBooleanAttributeValue(xpp, ATTR_MAINTAIN_ASPECT_RATIO)
            val apiFramework = getStringAttributeValue(xpp, ATTR_API_FRAMEWORK)
            // The raw attribute text goes straight to TimeOffsets.parseDuration, so whatever it
            // yields for a missing or malformed value becomes minSuggestedDuration.
            val minSuggestedDuration =
                TimeOffsets.parseDuration(getStringAttributeValue(xpp, ATTR_MIN_SUGGESTED_DURATION))
            val staticResources = mutableListOf<StaticResourceImpl>()
            val iFrameResources = mutableListOf<String>()
            val htmlResources = mutableListOf<String>()
            // Only the first click-through value is kept
            var nonLinearClickThrough by Once<String>()
            val nonLinearClickTrackings = mutableListOf<String>()

            // Each pair maps a child element name to the handler that reads that child from the
            // shared parser. Children with other names get no handler here.
            parseElements(
                xpp,
                ELEM_STATIC_RESOURCE to {
                    // StaticResourceImpl's parser reads from the same XmlPullParser, so
                    // parseElements continues from wherever that parser leaves the position.
                    staticResources.addIfNotNull(StaticResourceImpl.createFromXmlPullParser(xpp))
                },
                ELEM_IFRAME_RESOURCE to {
                    iFrameResources.addIfNotNull(getContent(xpp))
                },
                ELEM_HTML_RESOURCE to {
                    htmlResources.addIfNotNull(getContent(xpp))
                },
                ELEM_NON_LINEAR_CLICK_THROUGH to {
                    nonLinearClickThrough = getContent(xpp)
                },
                ELEM_NON_LINEAR_CLICK_TRACKING to {
                    nonLinearClickTrackings.addIfNotNull(getContent(xpp))
                }
            )

            // The lists are passed on as built, so the data class stores these mutable instances
            // behind read-only List types.
            return NonLinearAdImpl(
                id,
                width,
                height,
                expandedWidth,
                expandedHeight,
                scalable,
                maintainAspectRatio,
                apiFramework,
                minSuggestedDuration,
                staticResources,
                iFrameResources,
                htmlResources,
                nonLinearClickThrough,
                nonLinearClickTrackings
            )
        }
    }
}
