/*
 * Base Dispatchable implementation that relays each event to the view manager of its parent view
 * group.
 */
package com.naver.ads.internal.video

import com.naver.ads.video.player.Dispatchable
import com.naver.ads.video.player.UiElementViewGroup
import com.naver.ads.video.player.VastEventProvider

open class DispatchableBase : Dispatchable {
    override var parentUiElementViewGroup: UiElementViewGroup<*>? = null
    override fun dispatchEvent(eventProvider: VastEventProvider) {
        // The event is silently dropped while no parent or manager is set.
        parentUiElementViewGroup?.uiElementViewManager?.dispatchEvent(eventProvider)
    }
}
