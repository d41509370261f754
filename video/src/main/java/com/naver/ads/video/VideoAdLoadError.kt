/*
 * Each constructor fixes the type to LOAD and passes a message, a cause or both on to
 * VideoAdError.
 */
package com.naver.ads.video

/**
 * An error while requesting, fetching or resolving ads.
 */
class VideoAdLoadError : VideoAdError {
    constructor(errorCode: VideoAdErrorCode, errorMessage: String?) : super(VideoAdErrorType.LOAD, errorCode, errorMessage)

    constructor(errorCode: VideoAdErrorCode, cause: Throwable) : super(VideoAdErrorType.LOAD, errorCode, cause)

    constructor(errorCode: VideoAdErrorCode, message: String?, cause: Throwable) :
        super(VideoAdErrorType.LOAD, errorCode, message, cause)
}
