/*
 * One parse entry point per result type; an implementer reads the current element and may pass XML
 * or I/O errors on to its caller.
 */
package com.naver.ads.util.xml

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * Builds a [T] from the element a parser stands on, with the helpers of [XmlPullParserHelper].
 */
interface XmlUnmarshallable<T> : XmlPullParserHelper {
    @Throws(XmlPullParserException::class, IOException::class)
    fun createFromXmlPullParser(xpp: XmlPullParser): T
}
