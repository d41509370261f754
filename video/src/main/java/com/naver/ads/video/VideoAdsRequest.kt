package com.naver.ads.video

import android.os.Bundle
import android.os.Parcelable

import androidx.annotation.RestrictTo

import com.naver.ads.video.player.ContentProgressProvider
import com.naver.ads.video.vast.VastParserOptions

import kotlinx.parcelize.Parcelize

/**
 * Parcelable request whose defaults are applied when omitted; contentDuration defaults to -1.0f,
 * not null. Parcelize writes only the primary-constructor properties listed here.
 */
@Parcelize
data class VideoAdsRequest(
    val source: VideoAdsRequestSource,
    val adWillAutoPlay: Boolean = true,
    val adWillPlayMuted: Boolean = false,
    override val allowMultipleAds: Boolean = DEFAULT_ALLOW_MULTIPLE_ADS,
    override val maxRedirects: Int = DEFAULT_MAX_REDIRECTS,
    override val vastLoadTimeout: Long = DEFAULT_VAST_LOAD_TIMEOUT,
    override val vastMacros: Map<String, String> = emptyMap(),
    val inStreamAd: Boolean = true,
    val contentProgressProvider: ContentProgressProvider? = null,
    val contentDuration: Float? = -1.0f,
    val contentUrl: String? = null,
    val useVideoClicksTag: Boolean = true,
    val extra: Bundle? = null,
    val companionAdWillDisplayWithOutSkip: Boolean = true,
) : VastParserOptions, Parcelable {

    /**
     * Declared in the body, so it is left out of equals, hashCode, copy, toString and the parcel.
     * It is recomputed from extra whenever an instance is created, including after unparcelling.
     * It is null when extra is null or lacks the key.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    override val alteredPrivacyUrl: String? = extra?.getString(KEY_ALTERNATIVE_PRIVACY_URL)

    /**
     * Starts a builder seeded with every value of this request, so build() with no setter calls
     * returns an equal request.
     */
    fun buildUpon(): Builder {
        return Builder(this)
    }

    /**
     * Builder class for constructing [VideoAdsRequest] instances.
     *
     * @param adsRequest The request whose values initialize the builder.
     */
    class Builder(adsRequest: VideoAdsRequest) {
        /**
         * Fixed for the builder's lifetime because there is no setter; a different source needs a
         * new Builder.
         */
        private val source: VideoAdsRequestSource = adsRequest.source
        private var adWillAutoPlay: Boolean = adsRequest.adWillAutoPlay
        private var adWillPlayMuted: Boolean = adsRequest.adWillPlayMuted
        private var allowMultipleAds: Boolean = adsRequest.allowMultipleAds
        private var maxRedirects: Int = adsRequest.maxRedirects
        private var vastLoadTimeout: Long = adsRequest.vastLoadTimeout
        /**
         * The map reference is taken as-is, so the built request holds the same map instance.
         */
        private var vastMacros: Map<String, String> = adsRequest.vastMacros
        private var inStreamAd: Boolean = adsRequest.inStreamAd
        private var contentProgressProvider: ContentProgressProvider? = adsRequest.contentProgressProvider
        private var contentDuration: Float? = adsRequest.contentDuration
        private var contentUrl: String? = adsRequest.contentUrl
        private var useVideoClicksTag: Boolean = adsRequest.useVideoClicksTag
        /**
         * The Bundle reference is shared, not copied; alteredPrivacyUrl is derived from it again
         * on build().
         */
        private var extra: Bundle? = adsRequest.extra
        private var companionAdWillDisplayWithOutSkip: Boolean = adsRequest.companionAdWillDisplayWithOutSkip

        /**
         * Constructs a Builder with default values for the given source.
         * @param source The source of the video ads request.
         */
        constructor(source: VideoAdsRequestSource) : this(VideoAdsRequest(source))

        /**
         * Sets whether ads should automatically start playing.
         * @param adWillAutoPlay `true` if ads should auto-play, `false` otherwise.
         * @return This builder instance for chaining.
         */
        fun adWillAutoPlay(adWillAutoPlay: Boolean) = apply { this.adWillAutoPlay = adWillAutoPlay }

        /**
         * Sets whether ads should play muted.
         * @param adWillPlayMuted `true` if ads should play muted, `false` otherwise.
         * @return This builder instance for chaining.
         */
        fun adWillPlayMuted(adWillPlayMuted: Boolean) = apply { this.adWillPlayMuted = adWillPlayMuted }

        /**
         * Sets whether multiple ads are allowed.
         * @param allowMultipleAds `true` if multiple ads are permitted, `false` otherwise.
         * @return This builder instance for chaining.
         */
        fun allowMultipleAds(allowMultipleAds: Boolean) = apply { this.allowMultipleAds = allowMultipleAds }

        /**
         * Sets the maximum number of ad redirects allowed.
         * @param maxRedirects The maximum redirect count.
         * @return This builder instance for chaining.
         */
        fun maxRedirects(maxRedirects: Int) = apply {
            // Stored without range checks; zero or negative values pass through unchanged.
            this.maxRedirects = maxRedirects
        }

        /**
         * Sets the timeout duration for loading VAST content.
         * @param vastLoadTimeout The timeout in milliseconds.
         * @return This builder instance for chaining.
         */
        fun vastLoadTimeout(vastLoadTimeout: Long) = apply {
            // Stored without range checks; the value is in milliseconds, as with
            // DEFAULT_VAST_LOAD_TIMEOUT.
            this.vastLoadTimeout = vastLoadTimeout
        }

        /**
         * Sets additional macros for VAST processing.
         * @param vastMacros A map of macro keys to values.
         * @return This builder instance for chaining.
         */
        fun vastMacros(vastMacros: Map<String, String>) = apply { this.vastMacros = vastMacros }

        /**
         * Sets whether this is an in-stream ad.
         * @param inStreamAd `true` for in-stream ads, `false` otherwise.
         * @return This builder instance for chaining.
         */
        fun inStreamAd(inStreamAd: Boolean) = apply { this.inStreamAd = inStreamAd }

        /**
         * Sets the content progress provider for tracking content playback state.
         * @param contentProgressProvider The content progress provider implementation.
         * @return This builder instance for chaining.
         */
        fun contentProgressProvider(contentProgressProvider: ContentProgressProvider) =
            apply { this.contentProgressProvider = contentProgressProvider }

        /**
         * Sets the known duration of the content.
         * @param contentDuration The content duration.
         * @return This builder instance for chaining.
         */
        fun contentDuration(contentDuration: Float) = apply { this.contentDuration = contentDuration }

        /**
         * Sets the URL of the content being displayed.
         * @param contentUrl The content URL.
         * @return This builder instance for chaining.
         */
        fun contentUrl(contentUrl: String) = apply { this.contentUrl = contentUrl }

        /**
         * Sets whether to use video click-through URL tags.
         * @param value `true` to enable, `false` otherwise.
         * @return This builder instance for chaining.
         */
        fun useVideoClicksTag(value: Boolean) = apply { useVideoClicksTag = value }

        /**
         * Sets additional extra data to be passed with the request.
         * @param extra The Bundle containing extra data.
         * @return This builder instance for chaining.
         */
        fun extra(extra: Bundle) = apply { this.extra = extra }

        /**
         * Sets whether companion ads should display without skip functionality.
         * @param companionAdWillDisplayWithOutSkip `true` to display without skip, `false` otherwise.
         * @return This builder instance for chaining.
         */
        fun companionAdWillDisplayWithOutSkip(companionAdWillDisplayWithOutSkip: Boolean) =
            apply { this.companionAdWillDisplayWithOutSkip = companionAdWillDisplayWithOutSkip }

        /**
         * Builds a new [VideoAdsRequest] instance with the configured settings.
         * @return The constructed [VideoAdsRequest] object.
         */
        fun build() = VideoAdsRequest(
            source = source,
            adWillAutoPlay = adWillAutoPlay,
            adWillPlayMuted = adWillPlayMuted,
            allowMultipleAds = allowMultipleAds,
            maxRedirects = maxRedirects,
            vastLoadTimeout = vastLoadTimeout,
            vastMacros = vastMacros,
            inStreamAd = inStreamAd,
            contentProgressProvider = contentProgressProvider,
            contentDuration = contentDuration,
            contentUrl = contentUrl,
            useVideoClicksTag = useVideoClicksTag,
            extra = extra,
            companionAdWillDisplayWithOutSkip = companionAdWillDisplayWithOutSkip,
        )
    }

    companion object {
        /**
         * Key looked up in extra to fill alteredPrivacyUrl; callers put a String under this exact
         * name.
         */
        const val KEY_ALTERNATIVE_PRIVACY_URL = "alternative_privacy_url"

        const val DEFAULT_ALLOW_MULTIPLE_ADS = false
        const val DEFAULT_MAX_REDIRECTS = 5
        /**
         * 5000 ms, i.e. 5 seconds.
         */
        const val DEFAULT_VAST_LOAD_TIMEOUT = 5000L
    }
}
