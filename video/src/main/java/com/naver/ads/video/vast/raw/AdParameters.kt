/*
 * Read-only holder for ad parameter metadata and a nullable XML-encoded flag.
 */
package com.naver.ads.video.vast.raw

interface AdParameters {
    val xmlEncoded : Boolean?

    val metaData : String?
}
