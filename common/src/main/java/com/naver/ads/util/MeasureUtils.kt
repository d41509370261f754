package com.naver.ads.util

import android.view.View
import android.view.View.GONE
import android.view.View.MeasureSpec

import androidx.annotation.VisibleForTesting

import kotlin.jvm.JvmStatic

object MeasureUtils {

    /**
     * Measure a view and its children to determine their sizes given the specific width, height
     */
    @JvmStatic
    fun measureAtMost(child: View, width: Int, height: Int) {
        // AT_MOST lets the child choose a size smaller than width and height.
        measure(child, width, height, MeasureSpec.AT_MOST, MeasureSpec.AT_MOST)
    }

    /**
     * Measure a view and its children to determine their sizes given a new parent size
     */
    @JvmStatic
    fun measureExactly(child: View, width: Int, height: Int) {
        measure(child, width, height, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY)
    }

    @VisibleForTesting
    internal fun measure(
        child: View,
        width: Int,
        height: Int,
        widthMode: Int,
        heightMode: Int
    ) {
        // A GONE child is measured with size 0 instead of the given width and height.
        val parentW = if (child.visibility == GONE) 0 else width
        val parentH = if (child.visibility == GONE) 0 else height
        child.measure(
            MeasureSpec.makeMeasureSpec(parentW, widthMode),
            MeasureSpec.makeMeasureSpec(parentH, heightMode)
        )
    }
}
