/*
 * Draws the default controls over a resolved video ad: a play/pause button, a mute button, a close
 * button, a time bar and a call-to-action button, each shown or hidden by RenderingOptions. Taps
 * on these controls become PlayerEvents through dispatchEvent. internalUpdate keeps the button
 * selections and content descriptions in step with the player's reported state. The play/pause
 * button's visibility lives in playbackButtonState. A Show state carries a timestamp, and
 * internalUpdate fades the button out once that timestamp is 3000 ms old. initialize must run
 * before any click listeners exist.
 */
package com.naver.ads.video.player

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.naver.ads.animation.CubicBezierInterpolator
import com.naver.ads.ui.CtaTextView
import com.naver.ads.video.R
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.vast.ResolvedAd

/**
 * The class has only a (Context, RenderingOptions) constructor, with none of the standard View
 * constructors; instances come from Factory.
 */
@SuppressLint("ViewConstructor")
internal open class DefaultResolvedAdViewGroup(
  context: Context,
  private val renderingOptions: RenderingOptions
) : ResolvedAdViewGroup(context), View.OnClickListener {

  private val playbackControlButton: ImageButton
  private val muteControlButton: ImageButton
  private val closeButton: ImageView
  private val timeBar: VideoTimeBar
  private val ctaButton: CtaTextView

  private val fadeAnimator: Animator
  /**
   * Starts as Hide to match the GONE, fully transparent button set up in init.
   */
  private var playbackButtonState: PlaybackButtonVisibleState = PlaybackButtonVisibleState.Hide

  init {
    LayoutInflater.from(context).inflate(R.layout.naver__ads__default_resolved_ad_view, this)

    playbackControlButton = findViewById(R.id.playback_control_button)
    playbackControlButton.visibility = View.GONE
    playbackControlButton.alpha = 0f
    muteControlButton = findViewById(R.id.mute_control_button)
    muteControlButton.visibility =
      if (renderingOptions.showMuteControlButton) View.VISIBLE else View.GONE
    closeButton = findViewById(R.id.close_button)
    closeButton.visibility = if (renderingOptions.showCloseButton) View.VISIBLE else View.GONE
    timeBar = findViewById(R.id.time_bar)
    timeBar.visibility = if (renderingOptions.showTimeBar) View.VISIBLE else View.GONE
    ctaButton = findViewById(R.id.cta_button)
    ctaButton.visibility = if (renderingOptions.showCtaButton) View.VISIBLE else View.GONE

    // One reusable fade from alpha 1 to 0 over 500 ms. It always starts at 1, whatever the
    // button's current alpha.
    fadeAnimator = ObjectAnimator.ofFloat(playbackControlButton, View.ALPHA, 1f, 0f).apply {
      duration = 500
      interpolator = CubicBezierInterpolator.EASE_IN
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}
        // Android also calls onAnimationEnd after cancel, so a cancelled fade still sets the
        // button to GONE.
        override fun onAnimationEnd(animator: Animator) {
          playbackControlButton.visibility = View.GONE
        }

        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
      })
    }
  }

  override fun initialize(
    trackingProvider: ResolvedAd,
    adsRequest: VideoAdsRequest,
    adsRenderingOptions: VideoAdsRenderingOptions
  ) {
    // For this button, selected means playing, so the description offers "pause". The starting
    // value comes from whether the request autoplays.
    playbackControlButton.isSelected = adsRequest.adWillAutoPlay
    playbackControlButton.setOnClickListener { onPlayPauseClick(it) }
    updatePlaybackDescription()

    // For this button, selected means muted, so the description offers "unmute".
    muteControlButton.isSelected = adsRequest.adWillPlayMuted
    muteControlButton.setOnClickListener { onMuteClick(it) }
    updateMuteDescription()

    closeButton.setOnClickListener { onCloseClick(it) }
    ctaButton.setOnClickListener { onCtaClick(it) }

    // A tap on the ad area itself goes to onClick and reveals the play/pause button.
    setOnClickListener(this)
  }

  override fun internalUpdate(
    state: VideoAdState,
    adProgress: VideoProgressUpdate,
    muted: Boolean
  ) {

    // Only a state change resets the button, so repeated PLAYING updates keep the first timestamp.
    // For example, PLAYING at 10_000 ms makes the update at 13_000 ms start the fade.
    if (lastState != state) {
      val buttonState = when (state) {
        VideoAdState.STATE_PLAYING -> {
          playbackControlButton.isSelected = true
          PlaybackButtonVisibleState.Show(SystemClock.uptimeMillis())
        }

        VideoAdState.STATE_PAUSED -> {
          playbackControlButton.isSelected = false
          // Long.MAX_VALUE as the timestamp makes the elapsed time negative. It never reaches
          // 3000, so a paused button stays visible.
          PlaybackButtonVisibleState.Show(MAX_UPDATE_TIME_MILLIS)
        }

        else -> PlaybackButtonVisibleState.Hide
      }
      updatePlaybackButtonState(buttonState)
      updatePlaybackDescription()
    }

    // The mute button and its description follow the reported muted flag, not only taps. Like
    // the playback button's, the description is looked up only when the flag changes.
    if (muteControlButton.isSelected != muted) {
      muteControlButton.isSelected = muted
      updateMuteDescription()
    }

    (playbackButtonState as? PlaybackButtonVisibleState.Show)?.lastUpdateTimeMillis?.let { lastUpdateTimeMillis ->
      val durationMillis = SystemClock.uptimeMillis() - lastUpdateTimeMillis
      // Shown at 10_000 and checked at 13_200 gives 3200 ≥ 3000, so the button fades.
      // HideWithAnimation is not Show, so the fade is not started again.
      if (durationMillis >= AUTO_HIDE_DELAY_MILLIS) {
        updatePlaybackButtonState(PlaybackButtonVisibleState.HideWithAnimation)
      }
    }
  }

  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    // Touches are intercepted only when lastState is STATE_NONE and the base class agrees;
    // otherwise the child controls receive them.
    return lastState == VideoAdState.STATE_NONE && super.onInterceptTouchEvent(ev)
  }

  /**
   * While playing, the tap restarts the 3-second auto-hide timer. In any other state, it pins the
   * button visible.
   */
  override fun onClick(v: View?) {
    val lastUpdateTimeMillis =
      if (lastState == VideoAdState.STATE_PLAYING) SystemClock.uptimeMillis() else MAX_UPDATE_TIME_MILLIS
    updatePlaybackButtonState(PlaybackButtonVisibleState.Show(lastUpdateTimeMillis))
  }

  private fun onCloseClick(v: View) {
    dispatchEvent(PlayerEvent.Close)
  }

  /**
   * The old selection picks the event: a selected (playing) button sends Pause. The button flips
   * before the player confirms the change.
   */
  private fun onPlayPauseClick(v: View) {
    val isSelected = v.isSelected
    v.isSelected = !v.isSelected
    dispatchEvent(if (isSelected) PlayerEvent.Pause else PlayerEvent.Play)
    updatePlaybackDescription()
  }

  /**
   * A selected (muted) button sends Unmute, then flips to unmuted.
   */
  private fun onMuteClick(v: View) {
    val isSelected = v.isSelected
    v.isSelected = !v.isSelected
    dispatchEvent(if (isSelected) PlayerEvent.Unmute else PlayerEvent.Mute)
    updateMuteDescription()
  }

  private fun onCtaClick(v: View) {
    dispatchEvent(PlayerEvent.Click)
  }

  private fun updatePlaybackButtonState(value: PlaybackButtonVisibleState) {
    // With the playback control disabled, the state stays Hide, so the auto-hide check in
    // internalUpdate never fires.
    if (!renderingOptions.showPlaybackControlButton) return

    // The cancel must come first. Its end callback sets GONE, and the visibility below then
    // overrides that.
    cancelFadeAnimation()
    if (value is PlaybackButtonVisibleState.Show) {
      playbackControlButton.visibility = View.VISIBLE
      playbackControlButton.alpha = 1f
    } else if (value is PlaybackButtonVisibleState.HideWithAnimation) {
      // The button stays VISIBLE while its alpha animates; the animator's end listener hides it.
      playbackControlButton.visibility = View.VISIBLE
      fadeAnimator.start()
    } else if (value is PlaybackButtonVisibleState.Hide) {
      playbackControlButton.visibility = View.GONE
      playbackControlButton.alpha = 0f
    }
    playbackButtonState = value
  }

  /**
   * The description names the action a tap will perform: pause while selected, play otherwise.
   */
  private fun updatePlaybackDescription() {
    playbackControlButton.contentDescription = if (playbackControlButton.isSelected) {
      context.resources.getString(R.string.naver__ads__player_pause_description)
    } else {
      context.resources.getString(R.string.naver__ads__player_play_description)
    }
  }

  private fun updateMuteDescription() {
    muteControlButton.contentDescription = if (muteControlButton.isSelected) {
      context.resources.getString(R.string.naver__ads__player_unmute_description)
    } else {
      context.resources.getString(R.string.naver__ads__player_mute_description)
    }
  }

  private fun cancelFadeAnimation() {
    // The check avoids a cancel, and its GONE end callback, when no fade is running.
    if (fadeAnimator.isStarted) {
      fadeAnimator.cancel()
    }
  }

  /**
   * Every control is shown by default. false hides that control; for the playback button, false
   * stops all state changes.
   */
  data class RenderingOptions(
    val showPlaybackControlButton: Boolean = true,
    val showMuteControlButton: Boolean = true,
    val showCloseButton: Boolean = true,
    val showTimeBar: Boolean = true,
    val showCtaButton: Boolean = true
  )

  internal class Factory @JvmOverloads constructor(private val renderingOptions: RenderingOptions = RenderingOptions()) :
    ResolvedAdViewGroup.Factory {
    override fun create(context: Context): ResolvedAdViewGroup {
      return DefaultResolvedAdViewGroup(context, renderingOptions)
    }
  }

  companion object {
    /**
     * Used as a Show timestamp that never reaches the auto-hide delay.
     */
    const val MAX_UPDATE_TIME_MILLIS: Long = Long.MAX_VALUE
    /**
     * The time a Show timestamp may age before internalUpdate fades the button.
     */
    const val AUTO_HIDE_DELAY_MILLIS: Long = 3_000L
  }
}
