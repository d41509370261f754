/*
 * Reads one XML element from a pull parser, with its attributes, trimmed text and nested elements,
 * into an immutable Parcelable tree. The parser recurses once per nested element. toString writes
 * the tree back out as XML text. toVerifications walks the AdVerifications subtree into
 * Verification objects and keeps the result in a field. That field is outside the constructor, so
 * equals, hashCode, copy and parceling ignore it.
 */
package com.naver.ads.internal.video

import android.os.Parcelable
import com.naver.ads.util.StringUtils
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.Verification
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

@Suppress("RedundantVisibilityModifier")
@Parcelize
public data class VastNode(
    public override val name: String,
    override val value: String?,
    public override val attributes: Map<String, String>,
    public override val child: List<VastNode>,
) : Extension, Parcelable {

    // Built from the AdVerifications child on first use and reused afterwards.
    private var verifications: List<Verification>? = null

    public override fun toVerifications(): List<Verification> {
        // An empty result is non-null too, so it is also reused.
        verifications?.let {
            return it
        }
        // Only the first AdVerifications child is read, and any later ones are ignored.
        val adVerifications = child.firstOrNull {
            it.name == "AdVerifications"
        }
        val parsed = if (adVerifications == null || adVerifications.child.isEmpty()) {
            emptyList()
        } else adVerifications.child.mapNotNull { adVerificationNode ->
            if (adVerificationNode.name != "Verification") {
                // Children with other names are dropped, so the list can be shorter than the child
                // list.
                return@mapNotNull null
            }

            val vendorKey = adVerificationNode.attributes.getOrEmptyString("vendor")
            val jsrNode = adVerificationNode.child.firstOrNull {
                it.name == "JavaScriptResource"
            }

            // A Verification without a JavaScriptResource child gets a null resource.
            // browserOptional is true only for the text "true", ignoring case.
            val jsr = if (jsrNode == null) null else {
                JavaScriptResourceImpl(
                    jsrNode.attributes.getOrEmptyString("apiFramework"),
                    jsrNode.attributes.getOrEmptyString("browserOptional").toBoolean(),
                    jsrNode.value
                )
            }

            val trEvents = adVerificationNode.child.firstOrNull { node ->
                node.name == "TrackingEvents"
            }
            // Only the first Tracking element inside the first TrackingEvents is checked. A
            // verificationNotExecuted entry that comes after another Tracking entry yields null.
            val trEvent = trEvents?.child?.firstOrNull { node ->
                node.name == "Tracking"
            }
            // The event name is compared ignoring case, so "VerificationNotExecuted" also matches.
            val verificationNotExecuted = if (
                trEvent != null &&
                trEvent.attributes.getOrEmptyString("event")
                    .equals(
                        "verificationNotExecuted",
                        true
                    )
            ) {
                trEvent.value
            } else {
                null
            }

            val params = adVerificationNode.child.firstOrNull {
                it.name == "VerificationParameters"
            }
            VerificationImpl(
                vendorKey,
                jsr,
                verificationNotExecuted,
                params?.value
            )
        }

        verifications = parsed

        return parsed
    }

    override fun toString(): String {
        // Attribute values are written between double quotes without escaping.
        val attrString = attributes.entries.joinToString(" ") {
            "${it.key}=\"${it.value}\""
        }
        // Children take precedence: a node with children prints only them. Text appears only when
        // there are no children, and it is wrapped in CDATA.
        val value = if (child.isNotEmpty()) {
            child.joinToString("") { it.toString() }
        } else {
            this.value?.let { "<![CDATA[$it]]>" } ?: ""
        }
        val open = if (attrString.isBlank()) {
            name
        } else {
            listOf(name, attrString).joinToString(" ")
        }
        // Blank content gives a self-closing tag. For example, name Tracking with attribute
        // event="start" and no text prints <Tracking event="start"/>.
        return if (value.isBlank()) {
            "<$open/>"
        } else {
            "<$open>$value</$name>"
        }
    }

    public companion object : XmlUnmarshallable<VastNode> {
        @JvmStatic
        @Throws(XmlPullParserException::class, IOException::class)
        override fun createFromXmlPullParser(xpp: XmlPullParser): VastNode {
            val tagName = xpp.name
            var text: String? = null
            val attributes = mutableMapOf<String, String>()
            val children = mutableListOf<VastNode>()
            var hasChild = false
            for (i in 0 until xpp.attributeCount) {
                // Attribute values are trimmed, while names are kept as they are.
                attributes[xpp.getAttributeName(i)] = xpp.getAttributeValue(i).trim()
            }
            // The parser must be on this element's START_TAG. Each nested START_TAG recurses, and
            // the recursive call consumes events up to its own END_TAG, so this loop stops at this
            // element's END_TAG.
            while (xpp.next() != XmlPullParser.END_TAG) {
                if (xpp.eventType == XmlPullParser.END_DOCUMENT) {
                    // Reaching the end of the document before the closing tag means the input was
                    // cut off.
                    throw XmlPullParserException("XML END tag is missing.")
                }
                if (xpp.eventType == XmlPullParser.START_TAG) {
                    hasChild = true
                    children.add(createFromXmlPullParser(xpp))
                    continue
                }
                if (xpp.eventType == XmlPullParser.TEXT) {
                    // Each TEXT event replaces the previous one, so text split by a comment or by
                    // child elements keeps only its last piece.
                    text = StringUtils.safeTrim(xpp.text)
                }
            }
            return VastNode(
                name = tagName,
                value = if (hasChild) null else text,
                attributes = attributes,
                child = children
            )
        }
    }
}
