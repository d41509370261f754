/*
 * Names the MRAID commands by the host part of their URL, which value() returns for comparison.
 */
package com.naver.ads.internal.webview

/**
 * The MRAID commands a page sends as mraid://<command>.
 */
internal enum class MraidCommand(private val command: String) {
    OPEN("open"),
    EXPAND("expand"),
    RESIZE("resize"),
    PLAY_VIDEO("playVideo");

    fun value(): String = command
}
