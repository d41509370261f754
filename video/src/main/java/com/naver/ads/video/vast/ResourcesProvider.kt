/*
 * Exposes a creative's renderable content as static, iframe and HTML lists. It also defines the
 * Resource wrappers, which pair a value with a fixed score.
 */
package com.naver.ads.video.vast

import com.naver.ads.video.vast.raw.StaticResource

interface ResourcesProvider {
    val staticResources: List<StaticResource>
    val iFrameResources: List<String>
    val htmlResources: List<String>

    /**
     * The score is fixed for each kind, so ranking by score puts Html (1.2) first, then IFrame
     * (1.0), then Image (0.8).
     */
    sealed class Resource(
        open val value: String,
        val score: Double
    ) {
        data class Image(override val value: String) : Resource(value, 0.8)
        data class IFrame(override val value: String) : Resource(value, 1.0)
        data class Html(override val value: String) : Resource(value, 1.2)
    }
}
