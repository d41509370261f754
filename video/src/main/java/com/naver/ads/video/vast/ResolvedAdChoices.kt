/*
 * Holds a required click-through target and an optional, default-empty click-tracking list.
 */
package com.naver.ads.video.vast

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ResolvedAdChoices(
    val clickThrough: String,
    val clickTrackings: List<String> = listOf()
): Parcelable
