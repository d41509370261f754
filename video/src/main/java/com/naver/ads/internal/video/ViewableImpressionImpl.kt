/*
 * Parses a VAST ViewableImpression element from an XmlPullParser into a parcelable
 * ViewableImpressionImpl. parseElements sends each Viewable, NotViewable and ViewUndetermined
 * child to a handler, which reads its text into the matching list, so the three URL lists fill in
 * document order. @Parcelize generates the Parcelable code, so the parsed result can travel
 * through Android parcels.
 */
package com.naver.ads.internal.video

import android.os.Parcelable
import com.naver.ads.util.xml.XmlUnmarshallable
import com.naver.ads.video.vast.raw.ViewableImpression
import kotlinx.parcelize.Parcelize
import org.xmlpull.v1.XmlPullParser

@Parcelize
internal data class ViewableImpressionImpl(
    override val viewable: List<String>,
    override val notViewable: List<String>,
    override val viewUndetermined: List<String>,
) : ViewableImpression, Parcelable {

    companion object : XmlUnmarshallable<ViewableImpressionImpl> {
        const val TAG_VIEWABLE = "Viewable"
        const val TAG_NOT_VIEWABLE = "NotViewable"
        const val TAG_VIEW_UNDETERMINED = "ViewUndetermined"

        @JvmStatic
        override fun createFromXmlPullParser(xpp: XmlPullParser): ViewableImpressionImpl {
            val viewable = arrayListOf<String>()
            val notViewable = arrayListOf<String>()
            val viewUndetermined = arrayListOf<String>()

            xpp.parseElements(
                TAG_VIEWABLE to { viewable.addIfNotNull(xpp.getContent()) },
                TAG_NOT_VIEWABLE to { notViewable.addIfNotNull(xpp.getContent()) },
                TAG_VIEW_UNDETERMINED to { viewUndetermined.addIfNotNull(xpp.getContent()) },
            )

            // An element with none of the three children yields three empty lists, never nulls.
            return ViewableImpressionImpl(
                viewable,
                notViewable,
                viewUndetermined
            )
        }
    }
}
