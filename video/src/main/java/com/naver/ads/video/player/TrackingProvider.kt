package com.naver.ads.video.player

/**
 * What a UI element tracks: an ad, a creative, a companion or an icon.
 */
interface TrackingProvider
