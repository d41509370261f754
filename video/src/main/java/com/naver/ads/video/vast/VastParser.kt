package com.naver.ads.video.vast

import androidx.annotation.WorkerThread
import com.naver.ads.internal.video.DefaultVastParser
import com.naver.ads.video.VastRequestSource
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.VideoAdMimeType
import com.naver.ads.video.VideoAdsOptimizationOptions
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.player.VideoPlayer
import kotlin.jvm.JvmStatic

/**
 * Interface for parsing a VAST input source and providing a corresponding [ResolvedVast] instance.
 *
 * Once the parsing is complete, the [VastParserListener] callback methods will be invoked,
 * allowing you to handle the parsed ResolvedVast instance or any parsing errors that may have occurred.
 *
 * You can create a VastParser instance by calling the static [create] function with
 * optional [VideoAdsOptimizationOptions].
 *
 * @see VastRequestSource
 * @see ResolvedVast
 * @see VastParserOptions
 * @see VastParserListener
 * @see VideoAdsRenderingOptions
 */
interface VastParser {

    /**
     * Parse the given [VastRequestSource] with the specified [VastParserOptions] and a
     * disk cache flag, and call the provided [VastParserListener] callbacks during parsing.
     *
     * @param source The [VastRequestSource] to parse.
     * @param options The [VastParserOptions] to use for parsing.
     * @param listener The [VastParserListener] to invoke callbacks during parsing.
     * @param enableDiskCache Whether to enable disk cache for parsing.
     */
    @Throws(VideoAdLoadError::class)
    fun parse(source: VastRequestSource, options: VastParserOptions, listener: VastParserListener, enableDiskCache: Boolean)

    /**
     * Parse the given [VastRequestSource] with the specified [VastParserOptions],
     * and call the provided [VastParserListener] callbacks during parsing.
     *
     * @param source The [VastRequestSource] to parse.
     * @param options The [VastParserOptions] to use for parsing.
     * @param listener The [VastParserListener] to invoke callbacks during parsing.
     */
    fun parse(source: VastRequestSource, options: VastParserOptions, listener: VastParserListener)

    /**
     * Parse the given [VastRequestSource] with the specified [VastParserOptions] synchronously.
     * This method should be called from a worker thread.
     *
     * @param source The [VastRequestSource] to parse.
     * @param options The [VastParserOptions] to use for parsing.
     * @return The [ResolvedVast] instance that corresponds to the parsed [VastRequestSource].
     */
    @WorkerThread
    @Throws(VideoAdLoadError::class)
    fun parseAsync(source: VastRequestSource, options: VastParserOptions): ResolvedVast

    /**
     * Returns a [VastParser] instance with the given [VideoAdsOptimizationOptions].
     * @param preOptimizationOptions The [VideoAdsOptimizationOptions] to use for optimization. (default null)
     * @return A [VastParser] instance with the given optimization options.
     * @see VideoAdsOptimizationOptions
     */
    companion object {

        /** @suppress */
        @JvmStatic
        fun create(preOptimizationOptions: VideoAdsOptimizationOptions? = null): VastParser {
            // Every parser comes from DefaultVastParser. A null preOptimizationOptions is passed
            // on unchanged, so any default handling belongs to that class. PreOptimizationOptions
            // defaults maxBitrateKbps to -1 and mimeTypes to the rendering defaults. The
            // parseAsync name notwithstanding, that method returns its result directly and is
            // marked @WorkerThread, so keep it off the main thread.
            return DefaultVastParser(preOptimizationOptions = preOptimizationOptions)
        }
    }

    /** @suppress */
    data class PreOptimizationOptions(
        override val maxBitrateKbps: Int = VideoPlayer.UNLIMITED_MAX_BITRATE_KBPS,
        override val mimeTypes: List<VideoAdMimeType> = VideoAdsRenderingOptions.DEFAULT_MIME_TYPES
    ) : VideoAdsOptimizationOptions
}
