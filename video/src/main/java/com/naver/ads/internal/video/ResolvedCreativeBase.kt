package com.naver.ads.internal.video

import com.naver.ads.video.vast.raw.Creative
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.UniversalAdId

/**
 * Base class for resolving a Creative element into [T].
 */
internal abstract class ResolvedCreativeBase<T>(
    creative: Creative
) {
    /**
     * These common Creative attributes are read once, at construction. Every resolver built from
     * the same Creative reports the same values.
     */
    val id: String? = creative.id
    val adId: String? = creative.adId
    val sequence: Int? = creative.sequence
    val apiFramework: String? = creative.apiFramework
    val universalAdIds: List<UniversalAdId> = creative.universalAdIds
    val creativeExtensions: List<Extension> = creative.creativeExtensions

    /**
     * Applies the given resolved wrapper to this Creative element.
     *
     * @param resolvedWrapper The resolved [WrapperAdSummary].
     */
    abstract fun resolve(resolvedWrapper: WrapperAdSummary)

    abstract val resolved: T
}
