/*
 * Maps each error case to a fixed integer carried by VideoAdError.
 */
package com.naver.ads.video

/**
 * What went wrong with an ad. [code] is the IAB VAST error number where VAST has one, which fills
 * an <Error> URL's [ERRORCODE] macro; the SDK's own errors have numbers past VAST's.
 */
enum class VideoAdErrorCode(val code: Int) {
    /**
     * The hundreds follow VAST's grouping: 1xx XML parsing, 3xx wrapper and response, 4xx linear,
     * 5xx non-linear, 6xx companion, 9xx undefined.
     */
    VAST_PARSING_ERROR(100),
    VAST_LOAD_TIMEOUT(301),
    VAST_TOO_MANY_REDIRECTS(302),
    VAST_EMPTY_RESPONSE(303),
    VIDEO_PLAY_ERROR(400),
    VAST_MEDIA_LOAD_TIMEOUT(402),
    NON_LINEAR_AD_RENDERING_FAILED(500),
    COMPANION_AD_RENDERING_FAILED(600),
    COMPANION_ASSET_MISMATCH(601),
    COMPANION_AD_REQUIRED_COMPANION_RENDERING_FAILED(602),
    COMPANION_AD_FETCHING_FAILED(603),
    INTERNAL_ERROR(900),
    FAILED_TO_REQUEST_ADS(1000),
    PLAYLIST_NO_CONTENT_TRACKING(1001),
}
