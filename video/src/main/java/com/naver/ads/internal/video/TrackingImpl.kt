/*
 * Parses a VAST Tracking element into a parcelable value. The event attribute is mapped to a
 * VastEvent, the offset attribute is read or derived from that event, and the element text becomes
 * the url.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Tracking
import com.naver.ads.video.vast.raw.VastEvent
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser

@Parcelize
internal data class TrackingImpl(
    override val event: VastEvent,
    override val offset: String?,
    override val url: String
) : Tracking {
    companion object TrackingParser : XmlUnmarshallable<TrackingImpl> {
        private const val ATTR_EVENT = "event"
        private const val ATTR_OFFSET = "offset"
        private const val EMPTY_URL = ""

        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): TrackingImpl {
            val event = VastEvent.parse(getStringAttributeValue(xpp, ATTR_EVENT))
            // Without an explicit offset, progress events fall back to their fixed percentages.
            val offset = getStringAttributeValue(xpp, ATTR_OFFSET).orEmpty().takeIf { it.isNotBlank() } ?: when (event) {
                // A blank offset such as "  " counts as absent, so a FIRST_QUARTILE event yields
                // "25%", while any event outside these four gets null.
                VastEvent.START -> "0%"
                VastEvent.FIRST_QUARTILE -> "25%"
                VastEvent.MID_POINT -> "50%"
                VastEvent.THIRD_QUARTILE -> "75%"
                else -> null
            }
            // url is non-null, so missing text content becomes an empty string.
            val url = getContent(xpp) ?: EMPTY_URL
            return TrackingImpl(event, offset, url)
        }
    }
}
