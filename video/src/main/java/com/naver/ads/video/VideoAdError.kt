package com.naver.ads.video

/**
 * Represents an error that occurred during video ad processing.
 *
 * @property errorType The type of error that occurred.
 * @property errorCode The specific error code.
 */
open class VideoAdError : Exception {
    /**
     * Both values are non-null and set by every constructor, so handlers can switch on them
     * whether a message, a cause or both were given.
     */
    val errorType: VideoAdErrorType
    val errorCode: VideoAdErrorCode

    /**
     * Creates a new ad error with the specified message.
     *
     * @param errorType The type of error that occurred.
     * @param errorCode The specific error code.
     * @param message A detailed error message describing the issue.
     */
    internal constructor(
        errorType: VideoAdErrorType,
        errorCode: VideoAdErrorCode,
        message: String?,
    ) : super(message) {
        this.errorType = errorType
        this.errorCode = errorCode
    }

    /**
     * Creates a new ad error with the specified cause.
     *
     * @param errorType The type of error that occurred.
     * @param errorCode The specific error code.
     * @param cause The original exception that caused this error.
     */
    internal constructor(
        errorType: VideoAdErrorType,
        errorCode: VideoAdErrorCode,
        cause: Throwable,
    ) : super(cause) {
        this.errorType = errorType
        this.errorCode = errorCode
    }

    /**
     * Creates a new ad error with the specified message and cause.
     *
     * @param errorType The type of error that occurred.
     * @param errorCode The specific error code.
     * @param message A detailed error message describing the issue.
     * @param cause The original exception that caused this error.
     */
    internal constructor(
        errorType: VideoAdErrorType,
        errorCode: VideoAdErrorCode,
        message: String?,
        cause: Throwable,
    ) : super(message, cause) {
        this.errorType = errorType
        this.errorCode = errorCode
    }

    /**
     * Being const, these strings are inlined into code that uses them at compile time, so changing
     * a value affects only code compiled afterwards.
     */
    companion object {
        const val KEY_REQUEST_SOURCE = "requestSource"
        const val KEY_MEDIA_URL = "mediaUrl"
        const val KEY_MEDIA_TYPE = "mediaType"
        const val KEY_MEDIA_DELIVERY = "mediaDelivery"
    }
}
