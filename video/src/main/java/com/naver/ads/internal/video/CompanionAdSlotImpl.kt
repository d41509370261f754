/*
 * Describes a companion ad slot in a container view, keeps its click listeners and checks fill
 * state through the tagged view.
 */
package com.naver.ads.internal.video

import android.view.View
import android.view.ViewGroup
import com.naver.ads.video.player.CompanionAdSlot

internal data class CompanionAdSlotImpl(
    override val width: Int,
    override val height: Int,
    override val container: ViewGroup,
    override val renderingType: CompanionAdSlot.RenderingType,
    // need for check isFilled
    val tag: Any,
) : CompanionAdSlot {
    /**
     * Outside the constructor, so data-class equality ignores it; duplicate listeners are kept.
     */
    val clickListeners: MutableList<CompanionAdSlot.ClickListener> = mutableListOf()

    override fun addClickListener(listener: CompanionAdSlot.ClickListener) {
        clickListeners.add(listener)
    }

    override fun removeClickListener(listener: CompanionAdSlot.ClickListener) {
        clickListeners.remove(listener)
    }

    /**
     * A missing tagged view or a non-View parent gives false; only the parent's visibility counts.
     */
    override fun isFilled(): Boolean = container.findViewWithTag<View>(tag)?.parent?.let { view ->
        (view as? View)?.visibility == View.VISIBLE
    } ?: false
}
