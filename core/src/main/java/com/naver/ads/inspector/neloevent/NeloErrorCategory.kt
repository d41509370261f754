/*
 * There is a single category so far, with the key "video_error".
 */
package com.naver.ads.inspector.neloevent

/**
 * The category an error report is filed under; [key] is what the report says.
 */
enum class NeloErrorCategory(val key: String) {
    VIDEO_ERROR("video_error"),
}
