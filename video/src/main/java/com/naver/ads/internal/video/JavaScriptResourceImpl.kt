/*
 * Turns a VAST JavaScriptResource element into a parcelable value. The companion parser reads the
 * apiFramework and browserOptional attributes and takes the element's text content as the uri.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.JavaScriptResource
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser

@Parcelize
internal data class JavaScriptResourceImpl(
    override val apiFramework: String,
    override val browserOptional: Boolean?,
    override val uri: String?
) : JavaScriptResource {
    companion object JavaScriptResourceParser : XmlUnmarshallable<JavaScriptResourceImpl> {
        private const val ATTR_API_FRAMEWORK = "apiFramework"
        private const val ATTR_BROWSER_OPTIONAL = "browserOptional"

        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser) =
            JavaScriptResourceImpl(
                apiFramework = getStringAttributeValue(xpp, ATTR_API_FRAMEWORK, ""),
                browserOptional = getBooleanAttributeValue(xpp, ATTR_BROWSER_OPTIONAL),
                uri = getContent(xpp)
            )
    }
}
