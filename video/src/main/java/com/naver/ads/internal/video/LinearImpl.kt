/*
 * Builds a LinearImpl from an XmlPullParser positioned on a VAST Linear element. The skipOffset
 * attribute is read first. Then parseElements sends each named child element to a handler that
 * either stores one value or appends to a list. TrackingEvents and Icons are walked one level
 * deeper for their Tracking and Icon children. After the children are parsed, the duration text is
 * converted and the skip offset is resolved against it.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Once
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Linear
import kotlin.jvm.JvmStatic
import org.xmlpull.v1.XmlPullParser

/**
 * Optional child objects stay null when their element is absent, and both lists stay empty when no
 * matching child appears.
 */
internal data class LinearImpl(
    override val skipOffset: Long,
    override val duration: Long,
    override val mediaFiles: MediaFilesImpl?,
    override val adParameters: AdParametersImpl?,
    override val trackingEvents: List<TrackingImpl>,
    override val videoClicks: VideoClicksImpl?,
    override val icons: List<IconImpl>
) : Linear {
    companion object LinearUnmarshaller : XmlUnmarshallable<LinearImpl> {
        const val skipOffsetName = "skipOffset"
        const val durationName = "Duration"
        const val mediaFilesName = "MediaFiles"
        const val adParametersName = "AdParameters"
        const val trackingEventsName = "TrackingEvents"
        const val trackingName = "Tracking"
        const val videoClicksName = "VideoClicks"
        const val iconsName = "Icons"
        const val iconName = "Icon"

        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): LinearImpl {
            xpp.apply {
                // Attributes belong to the current start tag, so this must be read before
                // parseElements moves the parser into the children.
                val skipOffset = getStringAttributeValue(skipOffsetName)
                // Single-valued children are held in Once delegates, while repeatable children are
                // collected into mutable lists.
                var duration by Once<String?>()
                var mediaFiles by Once<MediaFilesImpl?>()
                var adParameters by Once<AdParametersImpl?>()
                val trackingEvents = mutableListOf<TrackingImpl>()
                var videoClicks by Once<VideoClicksImpl?>()
                val icons = mutableListOf<IconImpl>()

                parseElements(
                    durationName to {
                        duration = getContent()
                    },
                    mediaFilesName to {
                        mediaFiles = MediaFilesImpl.createFromXmlPullParser(xpp)
                    },
                    adParametersName to {
                        adParameters = AdParametersImpl.createFromXmlPullParser(xpp)
                    },
                    trackingEventsName to {
                        // TrackingEvents only wraps its entries, so a nested parseElements picks
                        // out each Tracking child and appends it in document order.
                        parseElements(
                            trackingName to {
                                trackingEvents.add(TrackingImpl.createFromXmlPullParser(xpp))
                            }
                        )
                    },
                    videoClicksName to {
                        videoClicks = VideoClicksImpl.createFromXmlPullParser(xpp)
                    },
                    iconsName to {
                        parseElements(
                            iconName to {
                                icons.add(IconImpl.createFromXmlPullParser(xpp))
                            }
                        )
                    }
                )
                // Duration is converted first because parseOffset takes the parsed duration as its
                // second argument when computing the skip offset.
                val parsedDuration = TimeOffsets.parseDuration(duration)
                return LinearImpl(
                    skipOffset = TimeOffsets.parseOffset(skipOffset, parsedDuration),
                    duration = parsedDuration,
                    mediaFiles = mediaFiles,
                    adParameters = adParameters,
                    trackingEvents = trackingEvents,
                    videoClicks = videoClicks,
                    icons = icons
                )
            }
        }
    }
}
