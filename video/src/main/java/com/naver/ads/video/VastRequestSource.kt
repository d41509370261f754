package com.naver.ads.video

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Specifies the source from which a VAST (Video Ad Serving Template) document will be loaded for [VideoAdsRequest].
 *
 * This sealed class defines two possible sources for VAST data:
 * - [XmlSource] that loads a VAST document from raw XML content
 * - [UriSource] that loads a VAST document from a URI
 *
 * @see [VideoAdsRequestSource]
 */
sealed class VastRequestSource : VideoAdsRequestSource() {
    /**
     * Loads a VAST document from raw XML content.
     *
     * Use this when you have VAST XML that you've obtained directly as a [String].
     *
     * @property xml The VAST XML content as a string.
     */
    @Parcelize
    data class XmlSource(val xml: String) : VastRequestSource(), Parcelable

    /**
     * Loads a VAST document from a URI.
     *
     * Use this when you have a URL that points to a VAST document that should be fetched.
     *
     * @property uri The URI pointing to the VAST document.
     */
    @Parcelize
    data class UriSource(val uri: Uri) : VastRequestSource(), Parcelable
}
