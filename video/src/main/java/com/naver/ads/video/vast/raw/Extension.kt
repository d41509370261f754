/*
 * Parcelable extension node with a name, value, attributes and nested children, forming a tree.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface Extension : Parcelable {
    val name : String
    val value : String?
    val attributes : Map<String, String>
    val child: List<Extension>
    /**
     * Yields verification entries built from this extension.
     */
    fun toVerifications() : List<Verification>
}
