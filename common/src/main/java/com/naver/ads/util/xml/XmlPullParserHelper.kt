/*
 * Extension helpers walk an XmlPullParser. The attribute readers match names ignoring case and
 * parse the value to Int, Float or Boolean, giving null, or the fallback, when the attribute is
 * absent or cannot be parsed. parseElements descends into a child element: it advances until the
 * matching END_TAG, hands each recognised child START_TAG to its lambda, and passes the rest to
 * skip, which uses skipToEndTag to count nesting depth. Handler lambdas must leave the parser on
 * their element's END_TAG, as getContent and skip do, so the outer loop stays in step.
 */
package com.naver.ads.util.xml

import com.naver.ads.util.StringUtils
import com.naver.ads.util.Validate
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

@Suppress("TooManyFunctions")
interface XmlPullParserHelper {

    @Throws(XmlPullParserException::class)
    fun XmlPullParser.isStartTag(): Boolean = eventType == XmlPullParser.START_TAG

    @Throws(XmlPullParserException::class)
    fun XmlPullParser.isEndTag(): Boolean = eventType == XmlPullParser.END_TAG

    @Throws(XmlPullParserException::class)
    fun XmlPullParser.isEndDocument(): Boolean = eventType == XmlPullParser.END_DOCUMENT

    @Throws(XmlPullParserException::class)
    fun XmlPullParser.getStringAttributeValue(attributeName: String): String? {
        for (i in 0 until attributeCount) {
            // The first attribute whose name matches ignoring case wins, so of two names differing
            // only in case, only the earlier one is read.
            if (getAttributeName(i).equals(attributeName, ignoreCase = true)) {
                return StringUtils.safeTrim(getAttributeValue(i))
            }
        }

        return null
    }

    @Throws(XmlPullParserException::class)
    fun XmlPullParser.getStringAttributeValue(attributeName: String, fallback: String): String =
        getStringAttributeValue(attributeName) ?: fallback

    @Throws(XmlPullParserException::class)
    fun XmlPullParser.getIntegerAttributeValue(attributeName: String): Int? =
        getStringAttributeValue(attributeName)?.toIntOrNull()

    @Throws(XmlPullParserException::class)
    fun XmlPullParser.getIntegerAttributeValue(attributeName: String, fallback: Int): Int =
        getIntegerAttributeValue(attributeName) ?: fallback

    @Throws(XmlPullParserException::class)
    fun XmlPullParser.getFloatAttributeValue(attributeName: String): Float? =
        getStringAttributeValue(attributeName)?.toFloatOrNull()

    @Throws(XmlPullParserException::class)
    fun XmlPullParser.getFloatAttributeValue(attributeName: String, fallback: Float): Float =
        getFloatAttributeValue(attributeName) ?: fallback

    @Throws(XmlPullParserException::class)
    fun XmlPullParser.getBooleanAttributeValue(attributeName: String): Boolean? {
        val value = getStringAttributeValue(attributeName)
        return if (value != null) {
            // Besides true or false in any case, an integer counts as true when positive, so "1"
            // gives true and "0" or "-2" give false. Other text such as "yes" gives null, and the
            // fallback overload then applies.
            when {
                value.equals("true", ignoreCase = true) -> true
                value.equals("false", ignoreCase = true) -> false
                else -> value.toIntOrNull()?.let { it > 0 }
            }
        } else {
            null
        }
    }

    @Throws(XmlPullParserException::class)
    fun XmlPullParser.getBooleanAttributeValue(attributeName: String, fallback: Boolean): Boolean =
        getBooleanAttributeValue(attributeName) ?: fallback

    @Throws(XmlPullParserException::class, IOException::class)
    fun XmlPullParser.getContent(): String? =
        if (next() == XmlPullParser.TEXT) {
            StringUtils.safeTrim(text).also {
                // nextTag moves past the text to the element's END_TAG, leaving the parser where
                // parseElements expects it after a handler returns.
                nextTag()
            }
        } else {
            null
        }

    /**
     * parseElements
     *
     * @param pairs XMLPullParser가 지원하는 각 태그를 파싱하는 함수를 구현한 람다를 pairs 형태로 전달한다.
     */
    @Throws(XmlPullParserException::class, IOException::class)
    fun XmlPullParser.parseElements(vararg pairs: Pair<String, () -> Unit>) {
        // 1. loop until the END_TAG event
        while (this.next() != XmlPullParser.END_TAG) {
            // 2. There is no more data, the end tag is missing
            if (this.isEndDocument()) {
                throw XmlPullParserException("XML END tag is missing.")
            }

            // 3. handle the case only for START_TAG
            if (this.isStartTag()) {
                // Tag names match ignoring case, and the first matching pair wins. Unknown
                // children are skipped whole, so their descendants are not seen as siblings.
                val handler = pairs.find { this.name.equals(it.first, ignoreCase = true) }
                if (handler != null) {
                    handler.second.invoke()
                } else {
                    this.skip()
                }
            }
        }
    }

    @Throws(XmlPullParserException::class, IOException::class)
    fun XmlPullParser.skip() {
        Validate.checkState(isStartTag(), "Can't skip. expected start tag.")

        skipToEndTag()
    }

    @Throws(XmlPullParserException::class, IOException::class)
    fun XmlPullParser.skipToEndTag() {
        // depth starts at 1 for the current start tag. For example, <a><b/></a> goes to 2 on <b>,
        // back to 1 on </b>, and to 0 on </a>, ending on a's END_TAG.
        var depth = 1
        while (depth != 0) {
            next()
            if (isEndDocument() && depth > 0) {
                throw XmlPullParserException("XML END tag is missing.")
            }

            if (isStartTag()) {
                ++depth
            } else if (isEndTag()) {
                --depth
            }
        }
    }
}
