/*
 * Turns a VAST request, either a URI to fetch or inline XML, into a ResolvedVast by fetching,
 * pull-parsing and then following Wrapper ads until inline ads are reached. resolveAds stores the
 * source and listener in instance fields and builds an AdResolver over the root document.
 * AdResolver calls back into fetchAndParseVast for each wrapper and merges the wrapper into the
 * ads it yields. buildResolvedVast reports the collected failures through error URLs, the listener
 * and the error log, drops ads without creatives, and then sets pod positions, AdChoices and
 * optional pre-optimization. The fields are overwritten at the start of each resolution, so
 * notifications and error logs always refer to the most recent call.
 */
package com.naver.ads.internal.video

import android.net.Uri
import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.naver.ads.Nas
import com.naver.ads.deferred.DeferredExecutors
import com.naver.ads.deferred.Deferrer
import com.naver.ads.inspector.neloevent.NeloErrorCategory
import com.naver.ads.network.raw.execute
import com.naver.ads.network.raw.HttpMethod
import com.naver.ads.network.raw.HttpRequest
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.ads.network.raw.HttpResponse
import com.naver.ads.persistence.cache.ParcelDiskCache
import com.naver.ads.util.Validate
import com.naver.ads.video.VastRequestSource
import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.VideoAdsOptimizationOptions
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedAdChoices
import com.naver.ads.video.vast.ResolvedCreative
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.ResolvedVast
import com.naver.ads.video.vast.VastParser
import com.naver.ads.video.vast.VastParserListener
import com.naver.ads.video.vast.VastParserOptions
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.Wrapper
import java.io.ByteArrayInputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import kotlinx.parcelize.parcelableCreator

/**
 * The default implementation of VastParser.
 *
 * @constructor Creates a new DefaultVastParser instance with the specified [timeOffsetMillis] and
 * when VAST already optimized with [preOptimizationOptions].
 *
 * @param timeOffsetMillis The time offset in milliseconds for the parser.
 * @param preOptimizationOptions The optimization options for the parser.
 */
internal class DefaultVastParser(
    private val timeOffsetMillis: Long = 0L,
    private val preOptimizationOptions: VideoAdsOptimizationOptions? = null
) : VastParser {

    /**
     * Created on first use. The cache-enabled parse overload reads it with the string form of the
     * source's hashCode as the key.
     */
    internal val diskCache: ParcelDiskCache<ResolvedVast> by lazy {
        ParcelDiskCache(DISK_CACHE_NAME, parcelableCreator<ResolvedVast>())
    }

    /**
     * Read only by reportError, which attaches the URI or raw XML of the request to the error log.
     */
    private var currentSource: VastRequestSource? = null
    /**
     * Null when parseAsync is used, so the notify helpers and reportError then make no listener
     * callbacks.
     */
    private var listener: VastParserListener? = null
    private var resolver: AdResolver? = null

    /**
     * Blocks the calling thread, which must not be the main thread. It throws whatever fetching,
     * parsing or resolution throws, and it makes no listener callbacks.
     */
    @WorkerThread
    override fun parseAsync(source: VastRequestSource, options: VastParserOptions): ResolvedVast {
        return resolveAds(source, options, null)
    }

    override fun parse(
        source: VastRequestSource,
        options: VastParserOptions,
        listener: VastParserListener
    ) {
        // Progress callbacks such as onFetching fire on the background thread. Only the final
        // success or failure is posted to the UI thread.
        Deferrer.callInBackground {
            resolveAds(source, options, listener)
        }.addSuccessCallback(
            { listener.onParsedResolvedVast(it) },
            DeferredExecutors.UI_THREAD_EXECUTOR
        ).addFailureCallback(
            { reportFailure(listener, it) },
            DeferredExecutors.UI_THREAD_EXECUTOR
        )
    }

    /**
     * On a cache hit the listener is called synchronously on the caller's thread and nothing is
     * fetched. On a miss the listener is wrapped with the key, and parsing proceeds as in the
     * overload without the cache.
     */
    override fun parse(
        source: VastRequestSource,
        options: VastParserOptions,
        listener: VastParserListener,
        enableDiskCache: Boolean
    ) {
        if (enableDiskCache) {
            try {
                // Sources with equal hashCode values share one cache entry.
                val key = source.hashCode().toString()
                diskCache.get(key)?.let {
                    listener.onParsedResolvedVast(it)
                    return
                }
                parse(source, options, DiskCacheParseListener(listener, this, key))
            } catch (e: Exception) {
                // Failures during the lookup, or while starting the background parse, reach the
                // caller as an INTERNAL_ERROR. Failures inside the background work still go to the
                // listener.
                throw VideoAdLoadError(VideoAdErrorCode.INTERNAL_ERROR, e.message, e)
            }
        } else {
            parse(source, options, listener)
        }
    }

    private fun resolveAds(
        request: VastRequestSource,
        options: VastParserOptions,
        listener: VastParserListener?
    ): ResolvedVast {
        // Throws when called on the main thread, because the root fetch and every wrapper fetch
        // run synchronously here.
        Validate.checkNotMainThread()

        // These fields are assigned before the root fetch, so the first onFetching already reaches
        // this listener.
        currentSource = request
        this.listener = listener
        resolver = null
        // A root fetch or parse failure is thrown out of resolveAds, not passed to reportError. In
        // the listener-based parse it ends up in reportFailure.
        val adResolver = AdResolver(
            when (request) {
                is VastRequestSource.UriSource -> fetchAndParseVast(
                    request.uri,
                    options.vastLoadTimeout
                )
                is VastRequestSource.XmlSource -> parseXml(request.xml)
            },
            options
        )
        resolver = adResolver
        return adResolver.resolve()
    }

    @VisibleForTesting
    fun fetchResponse(
        requestUri: Uri,
        vastLoadTimeout: Long,
        wrapperDepth: Int = 0,
        parentWrapper: Wrapper? = null
    ): HttpResponse {
        val uri = Uri.parse(requestUri.toString())
        // uptimeMillis is monotonic, so the elapsed time is unaffected by wall-clock changes.
        val startMillis = SystemClock.uptimeMillis()

        // onFetching fires before the request. onFetched fires only on success, with the
        // round-trip duration.
        notifyFetching(uri, wrapperDepth, parentWrapper)

        return try {
            HttpRequest(
                HttpRequestProperties.Builder()
                    .method(HttpMethod.GET)
                    .uri(uri)
                    .build()
            ).execute(vastLoadTimeout).also {
                notifyFetched(
                    uri,
                    wrapperDepth,
                    SystemClock.uptimeMillis() - startMillis
                )
            }
        } catch (t: Throwable) {
            // Every failure of the request, timeout or not, is reported with the VAST_LOAD_TIMEOUT
            // code.
            throw VideoAdLoadError(
                VideoAdErrorCode.VAST_LOAD_TIMEOUT,
                t.message,
                t
            )
        }
    }

    @VisibleForTesting
    fun parseXml(xml: String, uri: Uri? = null, wrapperDepth: Int = 0): VastImpl {
        return try {
            // The pull parser still reads the stream after use closes it, because closing a
            // ByteArrayInputStream has no effect.
            val parser = ByteArrayInputStream(xml.toByteArray()).use {
                XmlPullParserFactory.newInstance().newPullParser().apply {
                    // Namespace processing is off, so elements are matched by their raw tag names.
                    setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                    // A null encoding lets the parser detect the encoding from the XML
                    // declaration.
                    setInput(it, null)
                    // Moves to the root start tag. It throws if the first non-whitespace content
                    // is not a tag, and that error becomes a VAST_PARSING_ERROR.
                    nextTag()
                }
            }
            // onParsedRawVast is sent only after a successful parse, with a null uri and depth 0
            // for inline XML sources.
            VastImpl.createFromXmlPullParser(parser).also {
                notifyParsedRawVast(it, uri, wrapperDepth)
            }
        } catch (t: Throwable) {
            throw VideoAdLoadError(VideoAdErrorCode.VAST_PARSING_ERROR, t.message, t)
        }
    }

    /**
     * The root document uses depth 0 and no parent. resolveWrapper passes depth plus one and the
     * wrapper, so each notification shows where in the chain the fetch happened.
     */
    private fun fetchAndParseVast(
        requestUri: Uri,
        vastLoadTimeout: Long,
        wrapperDepth: Int = 0,
        parentWrapper: Wrapper? = null
    ): VastImpl {
        return fetchResponse(
            requestUri,
            vastLoadTimeout,
            wrapperDepth,
            parentWrapper
        ).let {
            parseXml(it.getBodyAsString(), requestUri, wrapperDepth)
        }
    }

    private fun notifyFetching(uri: Uri, wrapperDepth: Int, parentWrapper: Wrapper?) {
        listener?.onFetching(uri, wrapperDepth, parentWrapper)
    }

    private fun notifyFetched(uri: Uri, wrapperDepth: Int, elapsedTimeMillis: Long) {
        listener?.onFetched(uri, wrapperDepth, elapsedTimeMillis)
    }

    private fun notifyParsedRawVast(vast: VastImpl, uri: Uri?, wrapperDepth: Int) {
        listener?.onParsedRawVast(vast, uri, wrapperDepth)
    }

    /**
     * Resolves one root document. Being an inner class, it uses the parser's time offset,
     * pre-optimization options, listener and fetch helpers.
     */
    private inner class AdResolver(
        private val rootVast: VastImpl,
        private val options: VastParserOptions
    ) {

        private val maxRedirects: Int = options.maxRedirects
        private var allowMultipleAds: Boolean = options.allowMultipleAds
        private val loadTimeout: Long = options.vastLoadTimeout
        private val rootVersion: String? = rootVast.version
        /**
         * The root's error URLs are kept apart because collectFromVast adds only the wrapped
         * documents' errors to collectedErrors.
         */
        private val rootErrors = rootVast.errors
        val collectedErrors: MutableList<String> = ArrayList()
        /**
         * Recomputed on every read, so it holds the root errors first and then every wrapper error
         * gathered so far.
         */
        private val errorUrls get() = rootErrors + collectedErrors

        /**
         * The root is resolved at depth 0, wrappers are followed, and multiple ads are allowed
         * only if the options allow them.
         */
        fun resolve(): ResolvedVast {
            return buildResolvedVast(
                collectFromVast(rootVast, 0, true, allowMultipleAds)
            )
        }

        /**
         * Input order is kept. When both are present, inline takes precedence over wrapper. Ads
         * with neither are dropped without an error.
         */
        fun collectAds(
            vastAds: List<AdImpl>,
            wrapperDepth: Int,
            allowWrappers: Boolean
        ): List<AdState> {
            val resolved = ArrayList<AdState>()
            for (vastAd in vastAds) {
                when {
                    vastAd.inLine != null ->
                        resolved.add(AdState.InlineState(vastAd))
                    vastAd.wrapper != null ->
                        resolved.addAll(resolveWrapper(vastAd, wrapperDepth, allowWrappers))
                }
            }
            return resolved
        }

        /**
         * toResult turns each state into either a ResolvedAd or an AdResult that carries an error.
         */
        fun buildResolvedVast(resolvedOrRejectedAdBuilders: List<AdState>): ResolvedVast {
            val results = resolvedOrRejectedAdBuilders.map { it.toResult() }

            val resolvedAds = results.filterIsInstance<ResolvedAd>().toMutableList()
            val errors = results.filterIsInstance<AdResult>()
            when {
                // An empty list means no ads at all, so one error is fired using only the
                // document-level error URLs.
                results.isEmpty() -> {
                    reportError(
                        VideoAdLoadError(
                            VideoAdErrorCode.VAST_EMPTY_RESPONSE,
                            "No VAST response after one or more Wrappers."
                        ),
                        errorUrls
                    )
                }
                else -> {
                    // Each rejected ad fires its own error templates first, followed by the
                    // document-level ones.
                    for (error in errors) {
                        reportError(
                            error.error,
                            error.errorUrlTemplates + errorUrls,
                            error.extensions
                        )
                    }

                    // Ads without creatives are reported and removed here, before pod numbering,
                    // so they take no pod position.
                    val iterator = resolvedAds.iterator()
                    while(iterator.hasNext()) {
                        val resolvedAd = iterator.next()
                        if (resolvedAd.creatives.isEmpty()) {
                            reportError(
                                VideoAdLoadError(
                                    VideoAdErrorCode.VAST_EMPTY_RESPONSE,
                                    "Empty creatives after one or more Wrappers."
                                ),
                                resolvedAd.errorUrlTemplates + errorUrls,
                                resolvedAd.extensions
                            )
                            iterator.remove()
                        }
                    }
                }
            }

            // Positions are numbered from one over the remaining ads. With three ads left, they
            // get 1/3, 2/3 and 3/3.
            val creativeSelectedAds = resolvedAds.mapIndexed { index, resolvedAd ->
                var ad: ResolvedAd = resolvedAd
                // Only ResolvedAdImpl instances get pod info and AdChoices. Other ResolvedAd types
                // pass through unchanged.
                if (ad is ResolvedAdResult.ResolvedAdImpl) {
                    ad.adPodInfo = ResolvedAdPodInfoImpl(index + 1, resolvedAds.size, timeOffsetMillis)
                    ad.adChoices = ad.creatives.findAdChoices()
                }

                if (preOptimizationOptions != null) {
                    // On failure the error is reported and the ad is kept as it is.
                    val selectedAd: ResolvedAd? = runCatching {
                        BaseSelectedAd.create(
                            ad,
                            options.vastMacros,
                            preOptimizationOptions
                        )
                    }.getOrElse { e ->
                        reportError(
                            VideoAdLoadError(
                                VideoAdErrorCode.INTERNAL_ERROR,
                                e
                            ),
                            ad.errorUrlTemplates + errorUrls,
                            ad.extensions
                        )
                        null
                    }
                    if (selectedAd != null) {
                        ad = selectedAd
                    }
                }
                ad
            }

            // errorUrls is read after every wrapper has been resolved, so it includes errors from
            // every wrapped document.
            return ResolvedVast(creativeSelectedAds, errorUrls, rootVersion)
        }

        private fun collectFromVast(
            vast: VastImpl,
            wrapperDepth: Int,
            followAdditionalWrappers: Boolean,
            allowMultipleAds: Boolean
        ): List<AdState> {
            // Only the root goes through AdSequence.createQueue. A wrapped document adds its error
            // URLs to collectedErrors and has its ads used in their listed order.
            val sequences = if (vast !== rootVast) {
                collectedErrors.addAll(vast.errors)
                null
            } else {
                AdSequence.createQueue(vast.ads)
            }

            val ads = ArrayList<AdImpl>()
            // With multiple ads, every sequence is flattened in queue order. Otherwise only the
            // first ad of the first sequence, or of the document, is taken. Empty input gives an
            // empty list.
            if (allowMultipleAds) {
                if (sequences != null) {
                    for (sequence in sequences) {
                        ads.addAll(sequence.ads)
                    }
                } else {
                    ads.addAll(vast.ads)
                }
            } else {
                if (sequences != null) {
                    sequences.poll()?.ads?.getOrNull(0)?.let {
                        ads.add(it)
                    }
                } else {
                    vast.ads.getOrNull(0)?.let {
                        ads.add(it)
                    }
                }
            }
            return collectAds(ads, wrapperDepth, followAdditionalWrappers)
        }

        private fun resolveWrapper(
            vastAd: AdImpl,
            wrapperDepth: Int,
            allowWrappers: Boolean
        ): List<AdState> {
            val wrapper = Validate.checkNotNull(vastAd.wrapper)
            // The root's own wrappers have depth 0. With maxRedirects at 3, wrappers at depths 0,
            // 1 and 2 are fetched, and a wrapper found at depth 3 is rejected.
            if (wrapperDepth >= maxRedirects) {
                return listOf(
                    AdState.ErrorState(
                        wrapper,
                        VideoAdLoadError(
                            VideoAdErrorCode.VAST_TOO_MANY_REDIRECTS,
                            "Wrapper too many redirect."
                        )
                    )
                )
            }
            // Set by the parent wrapper's followAdditionalWrappers flag. The root always allows
            // wrappers.
            if (!allowWrappers) {
                return listOf(
                    AdState.ErrorState(
                        wrapper,
                        VideoAdLoadError(
                            VideoAdErrorCode.VAST_EMPTY_RESPONSE,
                            "FollowAdditionalWrappers is false. any wrappers received is ignored."
                        )
                    )
                )
            }
            // A failed fetch or parse rejects only this wrapper. Sibling ads still resolve.
            val response = try {
                fetchAndParseVast(
                    Uri.parse(wrapper.vastAdTagUri),
                    loadTimeout,
                    wrapperDepth + 1,
                    wrapper
                )
            } catch (e: VideoAdLoadError) {
                return listOf(
                    AdState.ErrorState(
                        wrapper,
                        e
                    )
                )
            }
            val followAdditionalWrappers = wrapper.followAdditionalWrappers
            val wrappedAllowMultipleAds = when {
                // Applies only when the options allow multiple ads. In that case a root version
                // below 3.0, for example "2.0", allows them. Otherwise, including when the version
                // does not parse as a number, the wrapper's own flag decides.
                options.allowMultipleAds -> (rootVersion?.toFloatOrNull()?.let {
                    it < 3.0f
                } ?: false) || wrapper.allowMultipleAds
                else -> false
            }
            var resolvedAds = collectFromVast(
                response,
                wrapperDepth + 1,
                followAdditionalWrappers,
                wrappedAllowMultipleAds
            )
            // When the wrapped response gives no ads, the wrapper itself becomes an error state,
            // so the failure fires its error URLs.
            if (resolvedAds.isEmpty()) {
                resolvedAds = listOf(
                    AdState.ErrorState(
                        wrapper,
                        VideoAdLoadError(
                            VideoAdErrorCode.VAST_EMPTY_RESPONSE,
                            "No ads returned by the wrappedResponse."
                        )
                    )
                )
            } else {
                // Each ad from the wrapped response merges data from the wrapper that led to it.
                resolvedAds.forEach { it.merge(vastAd) }
            }
            return resolvedAds
        }

        private fun List<ResolvedCreative>.findAdChoices(): ResolvedAdChoices? {
            // Takes the first icon whose program is exactly "AdChoices", searching the linear
            // creatives in order.
            val icon = asSequence()
                .filterIsInstance<ResolvedLinear>()
                .flatMap { it.icons.asSequence() }
                .firstOrNull { it.program == AD_CHOICES_PROGRAM }
            return when {
                icon?.clickThroughUrlTemplate != null -> ResolvedAdChoices(
                    icon.clickThroughUrlTemplate!!,
                    icon.clickTrackingUrlTemplates
                )
                // An AdChoices icon without a click-through URL also falls back to the altered
                // privacy URL, or to null when none is set.
                options.alteredPrivacyUrl != null -> ResolvedAdChoices(
                    options.alteredPrivacyUrl!!
                )
                else -> null
            }
        }
    }

    /**
     * Fires the error templates with the ERRORCODE macro set to the numeric code. It then notifies
     * the listener, if any, and logs the error with the request source attached.
     */
    private fun reportError(
        error: VideoAdLoadError,
        errorUrlTemplates: List<String>,
        extensions: List<Extension> = emptyList()
    ) {
        VastTrackingHelper.trackAll(
            errorUrlTemplates, mapOf(
                "ERRORCODE" to error.errorCode.code.toString()
            )
        )
        listener?.onFailedToParse(error, extensions)
        Nas.reportErrorLog(
            NeloErrorCategory.VIDEO_ERROR, error,
            "requestSource" to when (val source = currentSource) {
                is VastRequestSource.UriSource -> source.uri.toString()
                is VastRequestSource.XmlSource -> source.xml
                else -> "Unknown"
            }
        )
    }

    companion object {
        /**
         * Exceptions that are not VideoAdLoadError are wrapped as INTERNAL_ERROR. The callback
         * always gets an empty extension list.
         */
        private fun reportFailure(listener: VastParserListener, e: Exception) {
            val error =
                e as? VideoAdLoadError ?: VideoAdLoadError(
                    VideoAdErrorCode.INTERNAL_ERROR,
                    e
                )
            listener.onFailedToParse(error, emptyList())
        }

        private const val DISK_CACHE_NAME = "gfp_vast_cache"
        private const val AD_CHOICES_PROGRAM = "AdChoices"
    }
}
