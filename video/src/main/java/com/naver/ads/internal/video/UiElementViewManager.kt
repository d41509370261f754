/*
 * Tracks the views inside one UI element group and routes their events upward. registerView walks
 * a view tree, keeps every Updatable it finds for updateAll, and links the manager of each nested
 * UiElementView to this group. Events then climb from manager to parent manager until one without
 * a parent hands them to block. unregisterView reverses these links.
 */
package com.naver.ads.internal.video

import android.view.View
import android.view.ViewGroup
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.player.Dispatchable
import com.naver.ads.video.player.UiElementView
import com.naver.ads.video.player.UiElementViewGroup
import com.naver.ads.video.player.Updatable
import com.naver.ads.video.player.VastEventProvider

class UiElementViewManager constructor(
    private val uiElementView: UiElementViewGroup<*>,
    private val block: (VastEventProvider) -> Unit,
) : DispatchableBase() {
    /**
     * Views refreshed by updateAll. Using a set means a view registered twice is still updated
     * only once per call.
     */
    val updatables = mutableSetOf<Updatable>()
    val dispatchables = mutableSetOf<Dispatchable>()

    override var parentUiElementViewGroup: UiElementViewGroup<*>? = null

    override fun dispatchEvent(
        eventProvider: VastEventProvider,
    ) {
        // Events bubble up to the parent manager; without a parent the block handles them.
        val parentUiElementViewManager = parentUiElementViewGroup?.uiElementViewManager

        if (parentUiElementViewManager != null) {
            parentUiElementViewManager.dispatchEvent(eventProvider)
        } else {
            block.invoke(eventProvider)
        }
    }

    fun updateAll(
        state: VideoAdState,
        adProgress: VideoProgressUpdate,
        muted: Boolean,
    ) {
        updatables.forEach {
            it.update(state, adProgress, muted)
        }
    }

    fun registerView(view: View?) {
        traverseView(
            view = view,
            updatableBlock = { updatables.add(it) },
            dispatchableBlock = {
                it.parentUiElementViewGroup = uiElementView
                dispatchables.add(it)
            }
        )
    }

    fun unregisterView(view: View?) {
        traverseView(
            view = view,
            updatableBlock = { updatables.remove(it) },
            dispatchableBlock = {
                it.parentUiElementViewGroup = null
                dispatchables.remove(it)
            }
        )
    }

    fun clear() {
        updatables.clear()

        // Detaching the parent makes each nested manager send later events to its own block
        // instead of bubbling them here.
        dispatchables.forEach { dispatchable ->
            dispatchable.parentUiElementViewGroup = null;
        }
    }

    /**
     * A null view matches none of the type checks, so passing null does nothing.
     */
    fun traverseView(
        view: View?,
        updatableBlock: (Updatable) -> Unit,
        dispatchableBlock: (Dispatchable) -> Unit
    ) {
        if (view is Updatable) {
            updatableBlock.invoke(view)
        }
        // A nested UiElementView is not descended into; its manager is linked instead, and its
        // children are left to that manager. A view that is both Updatable and a UiElementView
        // goes to both callbacks.
        if (view is UiElementView<*>) {
            dispatchableBlock.invoke(view.uiElementViewManager)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                traverseView(view.getChildAt(i), updatableBlock, dispatchableBlock)
            }
        }
    }
}
