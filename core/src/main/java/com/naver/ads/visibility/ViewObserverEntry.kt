package com.naver.ads.visibility

/**
 * What a view observer sees of its view at one check.
 */
interface ViewObserverEntry
