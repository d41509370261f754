/*
 * Parcelable lists of entries for viewable, not viewable and undetermined outcomes.
 */
package com.naver.ads.video.vast.raw

import android.os.Parcelable

interface ViewableImpression : Parcelable {
    val viewable : List<String>
    val notViewable : List<String>
    val viewUndetermined : List<String>
}
