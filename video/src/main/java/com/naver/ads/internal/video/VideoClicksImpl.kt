/*
 * Parses a VAST VideoClicks element from an XmlPullParser into a VideoClicksImpl. parseElements
 * hands each child tag named by the constants to a handler that reads its text. ClickThrough sets
 * the single click-through URL, while ClickTracking and CustomClick entries build up into lists.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Once
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.VideoClicks
import org.xmlpull.v1.XmlPullParser

internal data class VideoClicksImpl(
    override val clickThrough: String?,
    override val clickTrackings: List<String>,
    override val customClicks: List<String>,
) : VideoClicks {

    companion object : XmlUnmarshallable<VideoClicksImpl> {
        const val TAG_CLICK_THROUGH = "ClickThrough"
        const val TAG_CLICK_TRACKING = "ClickTracking"
        const val TAG_CUSTOM_CLICK = "CustomClick"

        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): VideoClicksImpl {
            var clickThrough: String? by Once()
            // The lists keep document order, so several ClickTracking or CustomClick children are
            // all kept, in sequence.
            val clickTrackings = arrayListOf<String>()
            val customClicks = arrayListOf<String>()

            xpp.parseElements(
                TAG_CLICK_THROUGH to { clickThrough = xpp.getContent() },
                TAG_CLICK_TRACKING to { clickTrackings.addIfNotNull(xpp.getContent()) },
                TAG_CUSTOM_CLICK to { customClicks.addIfNotNull(xpp.getContent()) },
            )

            return VideoClicksImpl(clickThrough, clickTrackings, customClicks)
        }
    }
}
