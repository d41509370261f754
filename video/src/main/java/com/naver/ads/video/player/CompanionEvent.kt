/*
 * Defines a closed set of companion ad events, each carrying its resolved companion, so handlers
 * can match them exhaustively with when.
 */
package com.naver.ads.video.player

import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.vast.ResolvedCompanion

sealed class CompanionEvent: VastEventProvider {
    class Clicked(val resolvedCompanion: ResolvedCompanion): CompanionEvent()

    class Close(val resolvedCompanion: ResolvedCompanion): CompanionEvent()

    class CreativeView(val resolvedCompanion: ResolvedCompanion): CompanionEvent()

    /**
     * Only Error allows a null companion, and it adds an error code.
     */
    class Error(
        val resolvedCompanion: ResolvedCompanion?,
        val errorCode: VideoAdErrorCode
    ): CompanionEvent()

    class Selected(val resolvedCompanion: ResolvedCompanion): CompanionEvent()
}
