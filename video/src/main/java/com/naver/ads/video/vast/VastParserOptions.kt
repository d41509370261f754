package com.naver.ads.video.vast

import com.naver.ads.video.VideoAdsRequest

interface VastParserOptions {

    /**
     * Value indicating whether multiple Ads are allowed in a single VAST document.
     */
    val allowMultipleAds : Boolean

    /**
     * Defines a limit for the "follow redirects".
     */
    val maxRedirects : Int

    /**
     * Defines a custom timeout for the VAST loader.
     */
    val vastLoadTimeout : Long

    val alteredPrivacyUrl : String?

    /**
     * A set of key-value pairs used by the substitution macro process.
     */
    val vastMacros : Map<String, String>

    /**
     * Defaults allow a single ad, 5 redirects and a 5000 load timeout. Each setter returns the
     * builder so calls can chain.
     */
    class Builder {
        var allowMultipleAds : Boolean = VideoAdsRequest.DEFAULT_ALLOW_MULTIPLE_ADS
        var maxRedirects : Int = VideoAdsRequest.DEFAULT_MAX_REDIRECTS
        var vastLoadTimeout : Long = VideoAdsRequest.DEFAULT_VAST_LOAD_TIMEOUT
        var vastMacros : Map<String, String> = emptyMap()

        fun allowMultipleAds(allowMultipleAds : Boolean): Builder {
            this.allowMultipleAds = allowMultipleAds
            return this
        }

        fun maxRedirects(maxRedirects : Int): Builder {
            this.maxRedirects = maxRedirects
            return this
        }

        fun vastLoadTimeout(vastLoadTimeout : Long): Builder {
            this.vastLoadTimeout = vastLoadTimeout
            return this
        }

        fun vastMacros(vastMacros : Map<String, String>): Builder {
            this.vastMacros = vastMacros
            return this
        }

        // Each call makes a new object from the builder's current values. Later setter calls leave
        // already built options unchanged, but the vastMacros map is shared, not copied.
        fun build(): VastParserOptions {
            return object : VastParserOptions {
                override val allowMultipleAds: Boolean = this@Builder.allowMultipleAds
                override val maxRedirects: Int = this@Builder.maxRedirects
                override val vastLoadTimeout: Long = this@Builder.vastLoadTimeout
                /**
                 * No setter exists for this, so built options always return null here.
                 */
                override val alteredPrivacyUrl: String? = null
                override val vastMacros: Map<String, String> = this@Builder.vastMacros
            }
        }
    }
}
