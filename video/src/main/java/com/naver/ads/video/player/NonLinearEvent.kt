/*
 * Events that a nonlinear ad can report, such as view, close, minimize, expand, collapse, click
 * and error. Each event carries the ResolvedNonLinear it concerns. The class is sealed, so a when
 * over NonLinearEvent must handle every subtype listed here.
 */
package com.naver.ads.video.player

import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.vast.ResolvedNonLinear

sealed class NonLinearEvent(val resolvedNonLinear: ResolvedNonLinear) : VastEventProvider {
  class CreativeView(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)
  class AcceptInvitation(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)
  class Close(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)
  class Minimize(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)
  class OverlayViewDuration(resolvedNonLinear: ResolvedNonLinear) :
    NonLinearEvent(resolvedNonLinear)

  class AdExpand(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)
  class AdCollapse(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)
  class Click(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)
  /**
   * Error is the only subtype with extra data: it adds the VideoAdErrorCode that describes the
   * failure.
   */
  class Error(resolvedNonLinear: ResolvedNonLinear, val errorCode: VideoAdErrorCode) :
    NonLinearEvent(resolvedNonLinear)
}
