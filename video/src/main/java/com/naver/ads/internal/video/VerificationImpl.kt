/*
 * Turns one VAST Verification XML element into a parcelable value object. The companion's parser
 * reads the vendor attribute first, then walks the child elements with parseElements. It hands
 * JavaScriptResource to that type's own parser, looks through the Tracking entries under
 * TrackingEvents, and reads the VerificationParameters text. The collected values are then passed
 * to the data-class constructor.
 */
package com.naver.ads.internal.video

import android.os.Parcelable
import com.naver.ads.util.Once
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Verification
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser

@Parcelize
internal data class VerificationImpl(
    override val vendor: String?,
    override val javaScriptResource: JavaScriptResourceImpl?,
    override val verificationNotExecutedUrl: String?,
    override val verificationParameters: String?,
) : Verification, Parcelable {
    /**
     * The companion object is the XmlUnmarshallable, so callers parse through
     * VerificationImpl.createFromXmlPullParser rather than through an instance.
     */
    companion object : XmlUnmarshallable<VerificationImpl> {
        const val VENDOR_ATTR = "vendor"
        const val JAVASCRIPT_RESOURCE_TAG = "JavaScriptResource"
        const val TRACKING_EVENTS_TAG = "TrackingEvents"
        const val TRACKING_TAG = "Tracking"
        const val VERIFICATION_PARAMETERS_TAG = "VerificationParameters"

        const val EVENT_ATTRIBUTE = "event"
        const val VERIFICATION_NOT_EXECUTED_EVENT = "verificationNotExecuted"

        /**
         * JvmStatic exposes the parser as a static method to Java callers.
         */
        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): VerificationImpl {
            // Attributes can only be read while the parser sits on the start tag, so vendor is
            // read before child elements move it.
            val vendor: String? = xpp.getStringAttributeValue(VENDOR_ATTR)

            // Each child value is held in a Once delegate until the element walk finishes, and is
            // then read back once to build the result.
            var javaScriptResource by Once<JavaScriptResourceImpl>()
            var verificationNotExecutedUrl by Once<String>()
            var verificationParameters by Once<String>()

            xpp.parseElements(
                JAVASCRIPT_RESOURCE_TAG to {
                    javaScriptResource = JavaScriptResourceImpl.createFromXmlPullParser(xpp)
                },
                TRACKING_EVENTS_TAG to {
                    // A nested parseElements handles the children of TrackingEvents, matching only
                    // Tracking elements.
                    xpp.parseElements(
                        TRACKING_TAG to {
                            // Only the verificationNotExecuted Tracking URL is kept, with the
                            // event name matched case-insensitively.
                            if (VERIFICATION_NOT_EXECUTED_EVENT.equals(
                                    xpp.getStringAttributeValue(EVENT_ATTRIBUTE),
                                    ignoreCase = true
                                )
                            ) {
                                // The element's text content becomes the URL kept for the
                                // not-executed event.
                                verificationNotExecutedUrl = xpp.getContent()
                            } else {
                                // Other Tracking elements are skipped whole so parsing resumes at
                                // the next sibling instead of inside them.
                                xpp.skip()
                            }
                        }
                    )
                },
                VERIFICATION_PARAMETERS_TAG to {
                    // The VerificationParameters text is kept as a raw string and is not parsed
                    // further here.
                    verificationParameters = xpp.getContent()
                },
            )

            return VerificationImpl(
                vendor = vendor,
                javaScriptResource = javaScriptResource,
                verificationNotExecutedUrl = verificationNotExecutedUrl,
                verificationParameters = verificationParameters,
            )
        }
    }
}
