package com.naver.ads.video.player

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import com.naver.ads.internal.video.UiElementViewManager
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoProgressUpdate

/**
 * A view group whose child UI element views are tracked and updated with the ad state.
 * Events of the child views are forwarded to the registered [EventListener].
 *
 * @param context [Context]
 */
@Suppress("UNUSED")
public abstract class UiElementViewGroup<TTrackingProvider : TrackingProvider>(
    context: Context,
) : FrameLayout(context), UiElementView<TTrackingProvider> {
    /**
     * Created lazily on first access rather than during construction. The manager receives this
     * view group as its host.
     */
    private val uiElementViewManagerLazy = lazy {
        // The callback reads eventListener each time an event fires, so a listener set or replaced
        // later still takes effect. With no listener set, the event is dropped.
        UiElementViewManager(this) { eventProvider ->
            eventListener?.onEvent(eventProvider)
        }
    }
    override val uiElementViewManager by uiElementViewManagerLazy
    @JvmField
    protected var eventListener: EventListener? = null
    public var lastState: VideoAdState = VideoAdState.STATE_NONE
        private set

    /**
     * Creates a [UiElementViewGroup].
     */
    public fun interface Factory<TTrackingProvider : TrackingProvider> {
        public fun create(context: Context): UiElementViewGroup<TTrackingProvider>
    }

    /**
     * Notification of view group events. See [VastEventProvider] for available views and events.
     */
    public fun interface EventListener {
        public fun onEvent(eventProvider: VastEventProvider)
    }

    /**
     * Sets a [EventListener] to receive events triggered by the view events.
     *
     * @param eventListener [EventListener]
     */
    @CallSuper
    public open fun setEventListener(eventListener: EventListener?) {
        this.eventListener = eventListener
    }

    /**
     * Gets the registered [EventListener].
     *
     * @return [EventListener]
     */
    public fun getEventListener(): EventListener? {
        return eventListener
    }

    /**
     * Updates the state of the view group.
     *
     * @param state [VideoAdState]
     * @param progressUpdate [VideoProgressUpdate]
     * @param muted Whether playback is muted.
     */
    override fun update(
        state: VideoAdState,
        progressUpdate: VideoProgressUpdate,
        muted: Boolean,
    ) {
        // Child elements update first, then the subclass. lastState is assigned last, so inside
        // internalUpdate it still holds the previous state for comparison.
        uiElementViewManager.updateAll(state, progressUpdate, muted)
        internalUpdate(state, progressUpdate, muted)
        lastState = state
    }

    /**
     * Applies a state update to this view group.
     */
    public abstract fun internalUpdate(
        state: VideoAdState,
        adProgress: VideoProgressUpdate,
        muted: Boolean,
    )

    /**
     * The other ViewGroup.addView overloads route into this three-argument form, so every added
     * child is registered here after it is attached.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        uiElementViewManager.registerView(child)
    }

    /**
     * Children leave the manager only through removeView or removeAllViews. Other ViewGroup
     * removal methods do not pass through these overrides.
     */
    override fun removeView(view: View?) {
        super.removeView(view)
        uiElementViewManager.unregisterView(view)
    }

    /**
     * ViewGroup.removeAllViews does not call removeView per child, so the manager is cleared as a
     * whole instead.
     */
    override fun removeAllViews() {
        super.removeAllViews()
        uiElementViewManager.clear()
    }
}
