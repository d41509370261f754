package com.naver.ads.video.player

/**
 * An event a UI element sends, which the SDK answers with its VAST tracking.
 */
interface VastEventProvider
