/*
 * Read-only view of a nonlinear ad: sizes, scaling flags, suggested duration, resources and click
 * handling.
 */
package com.naver.ads.video.vast.raw

interface NonLinearAd {
    val id : String?
    val width : Int?
    val height : Int?
    val expandedWidth : Int?
    val expandedHeight : Int?
    val scalable : Boolean?
    val maintainAspectRatio : Boolean?
    val apiFramework : String?
    val minSuggestedDuration : Long
    /**
     * Resources are split by kind into three lists, as in companions and icons.
     */
    val staticResources : List<StaticResource>
    val iFrameResources : List<String>
    val htmlResources : List<String>
    val nonLinearClickThrough : String?
    val nonLinearClickTrackings : List<String>
}
