/*
 * Holds one VAST advertiser entry as a parcelable value, which the companion's unmarshalling
 * factory builds from an XML pull parser's id attribute and element content.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Advertiser
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser

@Parcelize
data class AdvertiserImpl(
    override val id: String?,
    override val name: String?
) : Advertiser {

    companion object : XmlUnmarshallable<AdvertiserImpl> {
        const val ATTRIBUTE_ID = "id"

        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): AdvertiserImpl {
            val id = xpp.getStringAttributeValue(ATTRIBUTE_ID)
            val name = xpp.getContent()
            return AdvertiserImpl(id, name)
        }
    }
}
