/*
 * Reads one interactive creative file element from a VAST XML pull parser into a parcelable value
 * object: three attributes of the element become type, apiFramework and variableDuration, and the
 * element content becomes uri.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.InteractiveCreativeFile
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

@Parcelize
data class InteractiveCreativeFileImpl(
    override val type: String?,
    override val apiFramework: String?,
    override val variableDuration: Boolean?,
    override val uri: String?,
) : InteractiveCreativeFile {

    companion object : XmlUnmarshallable<InteractiveCreativeFileImpl> {
        const val TYPE_ATTR = "type"
        const val API_FRAMEWORK_ATTR = "apiFramework"
        const val VARIABLE_DURATION_ATTR = "variableDuration"

        @JvmStatic
        @Throws(XmlPullParserException::class, IOException::class)
        override fun createFromXmlPullParser(xpp: XmlPullParser) = InteractiveCreativeFileImpl(
            type = xpp.getStringAttributeValue(TYPE_ATTR),
            apiFramework = xpp.getStringAttributeValue(API_FRAMEWORK_ATTR),
            variableDuration = xpp.getBooleanAttributeValue(VARIABLE_DURATION_ATTR),
            uri = xpp.getContent()
        )
    }
}
