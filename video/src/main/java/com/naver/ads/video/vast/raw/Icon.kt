/*
 * Read-only view of an icon: size, position, timing, resources and click handling.
 */
package com.naver.ads.video.vast.raw

interface Icon {
    val program : String?
    val width : Int?
    val height : Int?
    val xPosition : String?
    val yPosition : String?
    val duration : Long
    /**
     * Duration and offset are non-null Longs, unlike the nullable size fields.
     */
    val offset : Long
    val apiFramework : String?
    val staticResources : List<StaticResource>
    val iFrameResources : List<String>
    val htmlResources : List<String>
    val iconClicks : IconClicks?
    val iconViewTracking : String?
}
