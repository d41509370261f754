/*
 * Turns a VAST Mezzanine element into a MezzanineImpl value that can be passed in a Parcel. The
 * companion reads every attribute while the parser is on the start tag and takes the element text
 * as uri. It then insists on delivery, type, width and height through Validate.checkNotNull.
 * Codec, id and fileSize stay nullable, and mediaType gets a default.
 */
package com.naver.ads.internal.video

import com.naver.ads.util.Validate
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.Delivery
import com.naver.ads.video.vast.raw.MediaType
import com.naver.ads.video.vast.raw.Mezzanine
import java.io.IOException
import kotlin.jvm.JvmStatic
import kotlin.jvm.Throws
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Parcelize generates the Parcelable implementation from the constructor properties, so every
 * property type here must itself be parcelable.
 */
@Parcelize
internal data class MezzanineImpl(
    override val delivery: Delivery,
    override val type: String,
    override val width: Int,
    override val height: Int,
    override val codec: String?,
    override val id: String?,
    override val fileSize: Int?,
    override val mediaType: MediaType,
    override val uri: String?
) : Mezzanine {

    companion object : XmlUnmarshallable<MezzanineImpl> {
        internal const val ATTR_DELIVERY = "delivery"
        internal const val ATTR_TYPE = "type"
        internal const val ATTR_WIDTH = "width"
        internal const val ATTR_HEIGHT = "height"
        internal const val ATTR_CODEC = "codec"
        internal const val ATTR_ID = "id"
        internal const val ATTR_FILE_SIZE = "fileSize"
        internal const val ATTR_MEDIA_TYPE = "mediaType"

        @Throws(XmlPullParserException::class, IOException::class)
        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): MezzanineImpl {
            // A null from Delivery.parse is not defaulted here, so the delivery check below
            // rejects it just like a missing attribute.
            val delivery = Delivery.parse(getStringAttributeValue(xpp, ATTR_DELIVERY))
            val type = getStringAttributeValue(xpp, ATTR_TYPE)
            val width = getIntegerAttributeValue(xpp, ATTR_WIDTH)
            val height = getIntegerAttributeValue(xpp, ATTR_HEIGHT)
            val codec = getStringAttributeValue(xpp, ATTR_CODEC)
            val id = getStringAttributeValue(xpp, ATTR_ID)
            val fileSize = getIntegerAttributeValue(xpp, ATTR_FILE_SIZE)
            // Unlike delivery, a null from MediaType.parse is replaced by MEDIA_TYPE_2D, so
            // mediaType is never required.
            val mediaType = MediaType.parse(getStringAttributeValue(xpp, ATTR_MEDIA_TYPE)) ?: MediaType.MEDIA_TYPE_2D
            // The element content is read before the required attributes are validated.
            val uri = getContent(xpp)

            // Required values are checked in argument order, so an element missing both type and
            // width reports only the type message.
            return MezzanineImpl(
                delivery = Validate.checkNotNull(delivery, "delivery is required attribute."),
                type = Validate.checkNotNull(type, "type is required attribute."),
                width = Validate.checkNotNull(width, "width is required attribute."),
                height = Validate.checkNotNull(height, "height is required attribute."),
                codec = codec,
                id = id,
                fileSize = fileSize,
                mediaType = mediaType,
                uri = uri
            )
        }
    }
}
