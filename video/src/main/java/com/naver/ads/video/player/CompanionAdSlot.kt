package com.naver.ads.video.player

import android.os.SystemClock
import android.view.ViewGroup

import com.naver.ads.internal.video.CompanionAdSlotImpl

interface CompanionAdSlot {

    val width : Int
    val height: Int
    val container: ViewGroup
    val renderingType: RenderingType

    fun addClickListener(listener : ClickListener)
    fun removeClickListener(listener : ClickListener)

    fun isFilled(): Boolean

    companion object {
        /**
         * Used to specify the companion ad slot should have a responsive size based on its [container] size.
         */
        const val FLUID_SIZE: Int = -2

        /**
         * Pass FLUID_SIZE as width or height to size the slot from its container. Rendering
         * defaults to end card only, so concurrent companions stay off unless requested.
         */
        @JvmStatic
        fun create(
            width: Int,
            height: Int,
            container : ViewGroup,
            renderingType: RenderingType = RenderingType.ALLOW_ONLY_END_CARD,
        ) : CompanionAdSlot {
            // Creation time comes from uptimeMillis, which does not jump when the wall clock is
            // changed.
            return CompanionAdSlotImpl(
                width = width,
                height = height,
                container = container,
                renderingType = renderingType,
                tag = SystemClock.uptimeMillis()
            )
        }
    }

    interface ClickListener {
        fun onCompanionAdClick()
    }

    enum class RenderingType {
        /** Concurrent companion is allowed, however end card will not be rendered. */
        ALLOW_ONLY_CONCURRENT,

        /** End card is allowed, concurrent companion will not be rendered. */
        ALLOW_ONLY_END_CARD
    }
}
