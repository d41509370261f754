/*
 * Parses a VAST MediaFile XML element into an immutable, parcelable value. The companion object
 * reads each attribute from an XmlPullParser positioned on the element. It converts delivery and
 * media type through their parse functions and takes the element text as the media URI. It then
 * builds the data class, routing the required type, width, height and URI through null checks.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Validate
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Delivery
import com.naver.ads.video.vast.raw.MediaFile
import com.naver.ads.video.vast.raw.MediaType
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

@Parcelize
data class MediaFileImpl constructor(
    override val delivery: Delivery?,
    override val type: String,
    override val width: Int,
    override val height: Int,
    override val codec: String?,
    override val id: String?,
    override val bitrate: Int,
    override val minBitrate: Int?,
    override val maxBitrate: Int?,
    override val scalable: Boolean?,
    override val maintainAspectRatio: Boolean?,
    override val apiFramework: String?,
    override val fileSize: Int?,
    override val mediaType: MediaType,
    override val uri: String
) : MediaFile {

    /**
     * Case-insensitive match of apiFramework against "vpaid", so "VPAID" gives true and a null
     * apiFramework gives false.
     */
    val isVpaid: Boolean
        get() = ATTR_VPAID.equals(apiFramework, ignoreCase = true)

    /**
     * The companion object is this type's parser, and its constants hold the attribute names of
     * the MediaFile element.
     */
    companion object Parser : XmlUnmarshallable<MediaFileImpl> {
        const val ATTR_DELIVERY = "delivery"
        const val ATTR_TYPE = "type"
        const val ATTR_WIDTH = "width"
        const val ATTR_HEIGHT = "height"
        const val ATTR_CODEC = "codec"
        const val ATTR_ID = "id"
        const val ATTR_BITRATE = "bitrate"
        const val ATTR_MIN_BITRATE = "minBitrate"
        const val ATTR_MAX_BITRATE = "maxBitrate"
        const val ATTR_SCALABLE = "scalable"
        const val ATTR_MAINTAIN_ASPECT_RATIO = "maintainAspectRatio"
        const val ATTR_API_FRAMEWORK = "apiFramework"
        const val ATTR_FILE_SIZE = "fileSize"
        const val ATTR_MEDIA_TYPE = "mediaType"
        const val ATTR_VPAID = "vpaid"

        // JvmStatic exposes the parser to Java callers as a static method.
        @JvmStatic
        @Throws(XmlPullParserException::class, IOException::class)
        override fun createFromXmlPullParser(xpp: XmlPullParser): MediaFileImpl {
            // All attributes are read before the content, since XmlPullParser exposes attributes
            // only while it is positioned on the start tag.
            val delivery = Delivery.parse(getStringAttributeValue(xpp, ATTR_DELIVERY))
            val type = getStringAttributeValue(xpp, ATTR_TYPE)
            val width = getIntegerAttributeValue(xpp, ATTR_WIDTH) //Required attribute
            val height = getIntegerAttributeValue(xpp, ATTR_HEIGHT) //Required attribute
            val codec = getStringAttributeValue(xpp, ATTR_CODEC)
            val id = getStringAttributeValue(xpp, ATTR_ID)
            // A missing bitrate becomes -1, while the other numeric attributes stay null when
            // absent.
            val bitrate = getIntegerAttributeValue(xpp, ATTR_BITRATE, -1)
            val minBitrate = getIntegerAttributeValue(xpp, ATTR_MIN_BITRATE)
            val maxBitrate = getIntegerAttributeValue(xpp, ATTR_MAX_BITRATE)
            val scalable = getBooleanAttributeValue(xpp, ATTR_SCALABLE)
            val maintainAspectRatio = getBooleanAttributeValue(xpp, ATTR_MAINTAIN_ASPECT_RATIO)
            val apiFramework = getStringAttributeValue(xpp, ATTR_API_FRAMEWORK)
            val fileSize = getIntegerAttributeValue(xpp, ATTR_FILE_SIZE)
            // When MediaType.parse yields null, the media type defaults to MEDIA_TYPE_2D.
            val mediaType = MediaType.parse(getStringAttributeValue(xpp, ATTR_MEDIA_TYPE)) ?: MediaType.MEDIA_TYPE_2D
            // The element's text content is the media file URI.
            val content = getContent(xpp)

            // Required values pass through Validate.checkNotNull, whose non-null results fill the
            // non-nullable type, width, height and uri fields.
            return MediaFileImpl(
                delivery,
                Validate.checkNotNull(type, "type is required attribute."),
                Validate.checkNotNull(width, "width is required attribute."),
                Validate.checkNotNull(height, "height is required attribute."),
                codec,
                id,
                bitrate,
                minBitrate,
                maxBitrate,
                scalable,
                maintainAspectRatio,
                apiFramework,
                fileSize,
                mediaType,
                Validate.checkNotNull(content, "uri is required value.")
            )
        }
    }
}
