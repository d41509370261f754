package com.naver.ads.video.vast

import android.net.Uri
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.Vast
import com.naver.ads.video.vast.raw.Wrapper

/**
 * Only onParsedResolvedVast and onFailedToParse must be implemented. The fetch and raw-parse hooks
 * have empty default bodies, so a listener overrides just the progress events it needs. A failure
 * still reports any extensions that were parsed, which may be empty.
 */
interface VastParserListener {

    /**
     * This method is called when the [VastParser] has finished parsing the [VastRequestSource] instance.
     *
     * @param resolvedVast The [ResolvedVast] instance that was parsed.
     */
    fun onParsedResolvedVast(resolvedVast: ResolvedVast)

    /**
     * This method is called when the [VastParser] fails to parse the [VastRequestSource].
     *
     * @param error The error that occurred during parsing.
     * @param extensions The list of extensions that were parsed from the [VastRequestSource].
     */
    fun onFailedToParse(error: VideoAdLoadError, extensions: List<Extension>)

    /**
     * This method is called before the [VastParser] fetches the VAST XML document at the given URI.
     *
     * @param uri The URI of the VAST XML document to fetch.
     * @param wrapperDepth The current depth of the wrapper hierarchy.
     * @param wrapper The [Wrapper] the [VastParser] instance is currently parsing, if any.
     */
    fun onFetching(uri: Uri, wrapperDepth: Int, wrapper: Wrapper?) {}

    /**
     * This method is called after the [VastParser] has finished fetching the VAST XML document at the given URI.
     *
     * @param uri The URI of the VAST XML document that was fetched.
     * @param wrapperDepth The current depth of the wrapper hierarchy.
     * @param elapsedTimeMillis The time the fetch took, in milliseconds.
     */
    fun onFetched(uri: Uri, wrapperDepth: Int, elapsedTimeMillis: Long) {}

    /**
     * This method is called after the [VastParser] has parsed the [Vast] from the raw vast input source.
     *
     * @param rawVast The [Vast] instance that was parsed from the raw vast input source.
     * @param uri The URI of the VAST XML document, or null if there is none.
     * @param wrapperDepth The current depth of the wrapper hierarchy.
     */
    fun onParsedRawVast(rawVast: Vast, uri: Uri?, wrapperDepth: Int) {}
}
