/*
 * Immutable, parcelable holder for a VAST AdSystem element, built from an XML pull parser from the
 * element's version attribute and its text content.
 */
package com.naver.ads.internal.video

import android.os.Parcelable
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.AdSystem
import kotlinx.parcelize.Parcelize
import java.io.IOException
import kotlin.jvm.Throws
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

@Parcelize
internal data class AdSystemImpl(
    override val version: String?,
    override val adServerName: String?,
) : AdSystem, Parcelable {

    internal companion object : XmlUnmarshallable<AdSystemImpl> {
        const val VERSION_ATTRIBUTE = "version"

        @JvmStatic
        @Throws(XmlPullParserException::class, IOException::class)
        override fun createFromXmlPullParser(xpp: XmlPullParser): AdSystemImpl {
            // Attributes are readable only while the parser sits on the start tag, so the version
            // is taken before the content is read.
            val version = xpp.getStringAttributeValue(VERSION_ATTRIBUTE)
            val adServerName = xpp.getContent()
            return AdSystemImpl(version, adServerName)
        }
    }
}
