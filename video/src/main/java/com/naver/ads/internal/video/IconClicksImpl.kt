/*
 * Reads an icon's click data from XML: the companion factory walks the child elements, keeps the
 * click-through text and gathers tracking texts into a list, then wraps both in this data class.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Once
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.IconClicks
import org.xmlpull.v1.XmlPullParser

data class IconClicksImpl(
    override val iconClickThrough: String?,
    override val iconClickTrackings: List<String>
) : IconClicks {

    /**
     * The companion acts as the parser factory, so callers build instances without an existing
     * object.
     */
    companion object : XmlUnmarshallable<IconClicksImpl> {
        const val ICON_CLICK_THROUGH_TAG = "IconClickThrough"
        const val ICON_CLICK_TRACKING_TAG = "IconClickTracking"

        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): IconClicksImpl {
            // The click-through URL may be assigned only once.
            var iconClickThrough by Once<String>()
            val iconClickTrackings = mutableListOf<String>()

            xpp.parseElements(
                ICON_CLICK_THROUGH_TAG to { iconClickThrough = getContent(xpp) },
                ICON_CLICK_TRACKING_TAG to {
                    // Each tracking element is appended, so repeated tags build up the list in
                    // parse order.
                    iconClickTrackings.addIfNotNull(getContent(xpp))
                }
            )
            return IconClicksImpl(iconClickThrough, iconClickTrackings)
        }
    }
}
