/*
 * Each constructor fixes the type to PLAY and passes a message, a cause or both on, as
 * VideoAdLoadError does for LOAD.
 */
package com.naver.ads.video

/**
 * An error while showing or playing an ad.
 */
class VideoAdPlayError : VideoAdError {
    constructor(errorCode: VideoAdErrorCode, errorMessage: String?) : super(VideoAdErrorType.PLAY, errorCode, errorMessage)

    constructor(errorCode: VideoAdErrorCode, cause: Throwable) : super(VideoAdErrorType.PLAY, errorCode, cause)

    constructor(errorCode: VideoAdErrorCode, message: String?, cause: Throwable) :
        super(VideoAdErrorType.PLAY, errorCode, message, cause)
}
