/*
 * Builds a parcelable StaticResource from a VAST element by reading its creativeType attribute and
 * its text content through the companion parser.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Validate
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.StaticResource
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser

@Parcelize
internal data class StaticResourceImpl(
    override val creativeType: String,
    override val content: String?
) : StaticResource {
    companion object StaticResourceParser : XmlUnmarshallable<StaticResourceImpl> {
        private const val ATTR_CREATIVE_TYPE = "creativeType"

        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): StaticResourceImpl {
            val creativeType = getStringAttributeValue(xpp, ATTR_CREATIVE_TYPE)
            val content = getContent(xpp)
            // creativeType is mandatory, so its possibly null value goes through
            // Validate.checkNotNull with an error message, whereas missing content is kept as
            // null.
            return StaticResourceImpl(Validate.checkNotNull(creativeType, "creativeType is required attribute."), content)
        }
    }
}
