/*
 * Read-only view of one ad entry, with nullable inline and wrapper parts.
 */
package com.naver.ads.video.vast.raw

interface Ad {

    val id : String?

    val sequence : Int?

    val conditionalAd : Boolean

    val adType : AdType

    val inLine : InLine?

    val wrapper : Wrapper?

}
