/*
 * Top-level parsed document: a nullable version, error entries and the ads it contains.
 */
package com.naver.ads.video.vast.raw

interface Vast {
    val version : String?
    val errors : List<String>
    val ads : List<Ad>
}
