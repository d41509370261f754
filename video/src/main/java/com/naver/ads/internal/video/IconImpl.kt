/*
 * Parses a VAST Icon element from an XmlPullParser into an immutable IconImpl.
 * createFromXmlPullParser reads the attributes first, while the parser is on the Icon tag.
 * parseElements then walks the child elements and sends each one, by tag name, to a handler that
 * appends a resource or sets a single value. Repeated StaticResource, IFrameResource and
 * HTMLResource children are collected in document order. IconClicks and IconViewTracking are held
 * by Once delegates. Duration and offset text is turned into Long values by
 * TimeOffsets.parseDuration.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Once
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Icon
import kotlin.jvm.JvmStatic
import org.xmlpull.v1.XmlPullParser

internal data class IconImpl(
    override val program: String?,
    override val width: Int?,
    override val height: Int?,
    override val xPosition: String?,
    override val yPosition: String?,
    override val duration: Long,
    override val offset: Long,
    override val apiFramework: String?,
    override val staticResources: List<StaticResourceImpl>,
    override val iFrameResources: List<String>,
    override val htmlResources: List<String>,
    override val iconClicks: IconClicksImpl?,
    override val iconViewTracking: String?,
) : Icon {
    companion object : XmlUnmarshallable<IconImpl> {
        const val PROGRAM_ATTR = "program"
        const val WIDTH_ATTR = "width"
        const val HEIGHT_ATTR = "height"
        const val X_POSITION_ATTR = "xPosition"
        const val Y_POSITION_ATTR = "yPosition"
        const val DURATION_ATTR = "duration"
        const val OFFSET_ATTR = "offset"
        const val API_FRAMEWORK_ATTR = "apiFramework"
        const val STATIC_RESOURCE_TAG = "StaticResource"
        const val IFRAME_RESOURCE_TAG = "IFrameResource"
        const val HTML_RESOURCE_TAG = "HTMLResource"
        const val ICON_CLICKS_TAG = "IconClicks"
        const val ICON_VIEW_TRACKING_TAG = "IconViewTracking"

        /**
         * Attributes are read before parseElements moves the parser, so this must be called while
         * the parser is on the Icon start tag.
         */
        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): IconImpl {
            val program = xpp.getStringAttributeValue(PROGRAM_ATTR)
            // Width and height stay null when they cannot be read as integers, matching the
            // nullable constructor parameters.
            val width = xpp.getIntegerAttributeValue(WIDTH_ATTR)
            val height = xpp.getIntegerAttributeValue(HEIGHT_ATTR)
            val xPosition = xpp.getStringAttributeValue(X_POSITION_ATTR)
            val yPosition = xpp.getStringAttributeValue(Y_POSITION_ATTR)
            // parseDuration returns a Long even when the attribute is absent, so duration and
            // offset are never null.
            val duration = TimeOffsets.parseDuration(xpp.getStringAttributeValue(DURATION_ATTR))
            val offset = TimeOffsets.parseDuration(xpp.getStringAttributeValue(OFFSET_ATTR))
            val apiFramework = xpp.getStringAttributeValue(API_FRAMEWORK_ATTR)
            val staticResources = ArrayList<StaticResourceImpl>()
            val iFrameResources = ArrayList<String>()
            val htmlResources = ArrayList<String>()
            // each of these child elements is taken only once
            var iconClicks by Once<IconClicksImpl>()
            var iconViewTracking by Once<String>()

            // Each pair maps a child tag name to the handler run while the parser is on that
            // child. Children with other tag names match no handler.
            parseElements(
                xpp,
                STATIC_RESOURCE_TAG to { staticResources.add(StaticResourceImpl.createFromXmlPullParser(xpp)) },
                IFRAME_RESOURCE_TAG to { iFrameResources.addIfNotNull(xpp.content) },
                HTML_RESOURCE_TAG to { htmlResources.addIfNotNull(xpp.content) },
                ICON_CLICKS_TAG to { iconClicks = IconClicksImpl.createFromXmlPullParser(xpp) },
                ICON_VIEW_TRACKING_TAG to { iconViewTracking = xpp.content },
            )
            // The ArrayLists filled above are handed over as the icon's resource lists.
            return IconImpl(
                program = program,
                width = width,
                height = height,
                xPosition = xPosition,
                yPosition = yPosition,
                duration = duration,
                offset = offset,
                apiFramework = apiFramework,
                staticResources = staticResources,
                iFrameResources = iFrameResources,
                htmlResources = htmlResources,
                iconClicks = iconClicks,
                iconViewTracking = iconViewTracking,
            )
        }
    }
}
