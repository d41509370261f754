/*
 * Exposes an XmlPullParserHelper's extension functions as plain top-level functions. A private
 * object implements the helper interface, and each function runs the matching extension inside
 * with(XmlHelper), so callers need no helper instance of their own.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.xml.XmlPullParserHelper
import org.xmlpull.v1.XmlPullParser

// The XML helpers in the form the VAST parsers call them, with the parser as first argument.
private object XmlHelper : XmlPullParserHelper

internal fun getStringAttributeValue(xpp: XmlPullParser, name: String) = with(XmlHelper) { xpp.getStringAttributeValue(name) }

internal fun getStringAttributeValue(xpp: XmlPullParser, name: String, fallback: String) =
    with(XmlHelper) { xpp.getStringAttributeValue(name, fallback) }

internal fun getIntegerAttributeValue(xpp: XmlPullParser, name: String) = with(XmlHelper) { xpp.getIntegerAttributeValue(name) }

internal fun getIntegerAttributeValue(xpp: XmlPullParser, name: String, fallback: Int) =
    with(XmlHelper) { xpp.getIntegerAttributeValue(name, fallback) }

internal fun getBooleanAttributeValue(xpp: XmlPullParser, name: String) = with(XmlHelper) { xpp.getBooleanAttributeValue(name) }

internal fun getBooleanAttributeValue(xpp: XmlPullParser, name: String, fallback: Boolean) =
    with(XmlHelper) { xpp.getBooleanAttributeValue(name, fallback) }

internal fun getContent(xpp: XmlPullParser) = with(XmlHelper) { xpp.getContent() }

internal fun parseElements(xpp: XmlPullParser, vararg pairs: Pair<String, () -> Unit>) = with(XmlHelper) { xpp.parseElements(*pairs) }

/**
 * Without this JvmName the getter would compile to getContent(XmlPullParser), the same JVM
 * signature as the function above, and the file would not compile.
 */
@get:JvmName("contentOf")
internal val XmlPullParser.content: String?
    get() = with(XmlHelper) { getContent() }
