/*
 * Each control is a singleton object, so events compare by identity and a when over PlayerEvent
 * needs no else branch.
 */
package com.naver.ads.video.player

/**
 * What the user did with the player's controls.
 */
sealed class PlayerEvent : VastEventProvider {
    object Mute : PlayerEvent()
    object Unmute : PlayerEvent()
    object Pause : PlayerEvent()
    object Play : PlayerEvent()
    object Skip : PlayerEvent()
    object PlayerExpand : PlayerEvent()
    object PlayerCollapse : PlayerEvent()
    object Click : PlayerEvent()
    object Close : PlayerEvent()
    object Rewind : PlayerEvent()
}
