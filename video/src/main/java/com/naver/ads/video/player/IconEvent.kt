/*
 * Events for a resolved icon, one for its view and one for its click, each carrying that icon.
 */
package com.naver.ads.video.player

import com.naver.ads.video.vast.ResolvedIcon

sealed class IconEvent(val resolvedIcon: ResolvedIcon) : VastEventProvider {
  class CreativeView(resolvedIcon: ResolvedIcon) : IconEvent(resolvedIcon)
  class Click(resolvedIcon: ResolvedIcon) : IconEvent(resolvedIcon)
}
