/*
 * Turns a VAST non-linear ads XML element into a NonLinearAdsImpl holding its NonLinear ads and
 * tracking events. The companion object's parse method gives the parser to parseElements with a
 * handler for each tag, and each handler hands the same parser to that element's own unmarshaller.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.NonLinearAds
import com.naver.ads.video.vast.raw.Tracking
import org.xmlpull.v1.XmlPullParser

internal data class NonLinearAdsImpl(
    override val nonLinears: List<NonLinearAdImpl>,
    override val trackingEvents: List<Tracking>
) : NonLinearAds {

    companion object : XmlUnmarshallable<NonLinearAdsImpl> {
        const val NON_LINEAR_TAG = "NonLinear"
        const val TRACKING_EVENTS_TAG = "TrackingEvents"
        const val TRACKING_TAG = "Tracking"

        /**
         * JvmStatic lets Java code call createFromXmlPullParser directly on NonLinearAdsImpl.
         */
        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): NonLinearAdsImpl {
            val nonLinears = mutableListOf<NonLinearAdImpl>()
            // This is typed as the implementation class; List's covariance lets it be passed where
            // List<Tracking> is expected.
            val trackingEvents = mutableListOf<TrackingImpl>()
            // Tracking elements are collected only when nested inside TrackingEvents. NonLinear
            // entries are added in the order they are parsed. Either list stays empty when its
            // elements are absent.
            xpp.parseElements(
                NON_LINEAR_TAG to {
                    nonLinears.add(NonLinearAdImpl.createFromXmlPullParser(xpp))
                },
                TRACKING_EVENTS_TAG to {
                    xpp.parseElements(
                        TRACKING_TAG to {
                            trackingEvents.add(TrackingImpl.createFromXmlPullParser(xpp))
                        }
                    )
                }
            )
            return NonLinearAdsImpl(nonLinears, trackingEvents)
        }
    }
}
