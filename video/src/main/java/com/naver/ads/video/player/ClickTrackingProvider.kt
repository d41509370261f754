/*
 * Adds to TrackingProvider the click URLs that a clickable UI element reports.
 */
package com.naver.ads.video.player

interface ClickTrackingProvider : TrackingProvider {
    val clickThroughUrlTemplate: String?
    val clickTrackingUrlTemplates: List<String>
    val customClickUrlTemplates: List<String>
}
