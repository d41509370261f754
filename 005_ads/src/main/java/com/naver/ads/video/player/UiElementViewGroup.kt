package com.naver.ads.video.player

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import com.naver.ads.internal.video.UiElementViewGroupManager
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoProgressUpdate

/**
 * [FrameLayout] whose child views are tracked by a [UiElementViewGroupManager].
 */
abstract class UiElementViewGroup<TTrackingProvider : TrackingProvider>(
    context: Context,
) : FrameLayout(context),
    UiElementView<TTrackingProvider> {

    /**
     * Created lazily on first use. The listener is read when each event fires, so setEventListener
     * takes effect even after creation.
     */
    override val uiElementViewManager: UiElementViewGroupManager by lazy {
        UiElementViewGroupManager(this) { eventProvider -> eventListener?.onEvent(eventProvider) }
    }
    private var lastState: VideoAdState = VideoAdState.STATE_NONE
    private var eventListener: EventListener? = null

    fun interface EventListener {
        fun onEvent(eventProvider: VastEventProvider)
    }

    interface Factory<TTrackingProvider : TrackingProvider> {
        fun create(context: Context): UiElementViewGroup<TTrackingProvider>
    }

    /**
     * The manager is updated before the subclass hook, and lastState is set afterwards, so
     * getLastState returns the previous state inside internalUpdate.
     */
    override fun update(state: VideoAdState, progressUpdate: VideoProgressUpdate, muted: Boolean) {
        uiElementViewManager.update(state, progressUpdate, muted)
        internalUpdate(state, progressUpdate, muted)
        lastState = state
    }
    abstract fun internalUpdate(state: VideoAdState, adProgress: VideoProgressUpdate, muted: Boolean)
    /**
     * The other addView overloads of ViewGroup route through this one, so every added child
     * reaches the manager.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        uiElementViewManager.onChildAdded(child)
    }

    override fun removeView(view: View?) {
        super.removeView(view)
        uiElementViewManager.onChildRemoved(view)
    }

    override fun removeAllViews() {
        super.removeAllViews()
        uiElementViewManager.onAllChildrenRemoved()
    }

    /**
     * Overrides must call super, or the listener is never stored and manager events are dropped.
     */
    @CallSuper
    open fun setEventListener(eventListener: EventListener?) {
        this.eventListener = eventListener
    }

    fun getEventListener(): EventListener? {
        return eventListener
    }

    fun getLastState(): VideoAdState {
        return lastState
    }
}
