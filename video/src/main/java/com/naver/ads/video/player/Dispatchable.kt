/*
 * Lets an element dispatch VAST events and link to its parent group.
 */
package com.naver.ads.video.player

interface Dispatchable {
  var parentUiElementViewGroup: UiElementViewGroup<*>?

  fun dispatchEvent(eventProvider: VastEventProvider)
}
