/*
 * The type each error carries; the load and play error classes each fix one.
 */
package com.naver.ads.video

enum class VideoAdErrorType {
    LOAD,
    PLAY,
}
