/*
 * Decorates a VastParserListener: each of the five callbacks reaches the wrapped listener with the
 * same arguments, and only onParsedResolvedVast does extra work, a cache write keyed by the string
 * given at construction.
 */
package com.naver.ads.internal.video

import android.net.Uri
import com.naver.ads.deferred.Deferrer
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.vast.ResolvedVast
import com.naver.ads.video.vast.VastParserListener
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.Vast
import com.naver.ads.video.vast.raw.Wrapper

/**
 * Passes a parse on to [listener], keeping its ResolvedVast in [parser]'s disk cache under [key]
 * when it holds ads: an empty one was reported as an error, and is asked for again next time.
 */
internal class DiskCacheParseListener(
    private val listener: VastParserListener,
    private val parser: DefaultVastParser,
    private val key: String,
) : VastParserListener {
    override fun onParsedResolvedVast(resolvedVast: ResolvedVast) {
        // The cache writes files, so off the main thread that delivers this.
        if (resolvedVast.resolvedAds.isNotEmpty()) {
            // The write runs in the background, so the wrapped listener below is not held up by
            // it, and a cache lookup made from that callback may not find the entry yet.
            Deferrer.callInBackground { parser.diskCache.put(key, resolvedVast) }
        }
        listener.onParsedResolvedVast(resolvedVast)
    }

    override fun onFailedToParse(error: VideoAdLoadError, extensions: List<Extension>) {
        // Failures reach the listener with their extensions and leave the cache untouched.
        listener.onFailedToParse(error, extensions)
    }

    override fun onFetching(uri: Uri, wrapperDepth: Int, wrapper: Wrapper?) {
        listener.onFetching(uri, wrapperDepth, wrapper)
    }

    override fun onFetched(uri: Uri, wrapperDepth: Int, elapsedTimeMillis: Long) {
        listener.onFetched(uri, wrapperDepth, elapsedTimeMillis)
    }

    override fun onParsedRawVast(rawVast: Vast, uri: Uri?, wrapperDepth: Int) {
        listener.onParsedRawVast(rawVast, uri, wrapperDepth)
    }
}
