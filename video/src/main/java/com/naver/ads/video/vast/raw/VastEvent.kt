/*
 * Enumerates tracking event kinds, each with the key string matched during parsing and a flag
 * marking it as one-time.
 */
package com.naver.ads.video.vast.raw

/**
 * The oneTime flag is true for events such as skip, start, the quartiles, complete, progress and
 * close, and false for repeatable ones such as mute or pause.
 */
enum class VastEvent(val key: String, val oneTime: Boolean) {
    MUTE("mute", false),
    UNMUTE("unmute", false),
    PAUSE("pause", false),
    RESUME("resume", false),
    REWIND("rewind", false),
    SKIP("skip", true),
    PLAYER_EXPAND("playerExpand", false),
    EXPAND("expand", false),
    PLAYER_COLLAPSE("playerCollapse", false),
    COLLAPSE("collapse", false),
    FULLSCREEN("fullscreen", false),
    EXIT_FULLSCREEN("exitFullscreen", false),
    NOT_USED("notUsed", false),
    LOADED("loaded", true),
    START("start", true),
    FIRST_QUARTILE("firstQuartile", true),
    MID_POINT("midpoint", true),
    THIRD_QUARTILE("thirdQuartile", true),
    COMPLETE("complete", true),
    PROGRESS("progress", true),
    CLOSE_LINEAR("closeLinear", true),
    CREATIVE_VIEW("creativeView", true),
    ACCEPT_INVITATION("acceptInvitation", false),
    AD_EXPAND("adExpand", false),
    AD_COLLAPSE("adCollapse", false),
    MINIMIZE("minimize", false),
    CLOSE("close", true),
    OVERLAY_VIEW_DURATION("overlayViewDuration", true),
    OTHER_AD_INTERACTION("otherAdInteraction", false),
    /**
     * Serves as the fallback for unmatched keys, so parse never returns null.
     */
    NOT_SUPPORTED("notSupported", false);

    companion object {
        @JvmStatic
        fun parse(key: String?): VastEvent {
            // Matches keys ignoring case; for example "FirstQuartile" gives FIRST_QUARTILE, while
            // a null or unknown key gives NOT_SUPPORTED.
            return values().firstOrNull { it.key.equals(key, true) } ?: NOT_SUPPORTED
        }
    }
}
