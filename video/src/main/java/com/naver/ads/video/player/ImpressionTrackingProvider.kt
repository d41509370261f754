/*
 * Adds to TrackingProvider the impression URLs that a UI element reports.
 */
package com.naver.ads.video.player

interface ImpressionTrackingProvider : TrackingProvider {
    val impressionUrlTemplates: List<String>
}
