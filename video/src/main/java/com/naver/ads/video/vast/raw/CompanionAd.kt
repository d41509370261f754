/*
 * Read-only view of one companion ad: its sizes, resources, click targets and tracking.
 */
package com.naver.ads.video.vast.raw

import com.naver.ads.video.vast.ResolvedCompanion

interface CompanionAd {
    /**
     * Width and height are non-null, unlike the asset and expanded sizes below, which may be
     * absent.
     */
    val width         : Int
    val height        : Int
    val id            : String?
    val assetWidth    : Int?
    val assetHeight   : Int?
    val expandedWidth : Int?
    val expandedHeight: Int?
    val adSlotId      : String?
    val renderingMode : ResolvedCompanion.RenderingMode
    /**
     * Static, iframe and HTML resources are kept in separate lists.
     */
    val staticResources : List<StaticResource>
    val iFrameResources : List<String>
    val htmlResources : List<String>
    val adParameters : AdParameters?
    val altText : String?
    val companionClickTrackings : List<String>
    val companionClickThrough : String?
    val trackingEvents : List<Tracking>
}
