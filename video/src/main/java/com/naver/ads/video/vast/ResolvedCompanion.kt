/*
 * Describes a resolved companion creative: its sizes, slot, rendering mode, required policy and
 * alt text. It also carries the image, iframe and HTML resources from ResourcesProvider and the
 * shared creative data from ResolvedCreative.
 */
package com.naver.ads.video.vast

import kotlin.jvm.JvmStatic

interface ResolvedCompanion : ResolvedCreative, ResourcesProvider {
    val required: Required?
    val width: Int
    val height: Int
    val assetWidth: Int?
    val assetHeight: Int?
    val expandedWidth: Int?
    val expandedHeight: Int?
    val adSlotId: String?
    val renderingMode: RenderingMode
    val xmlEncoded: Boolean?
    val altText: String?

    enum class Required {
        ALL, ANY, NONE;

        companion object {
            /**
             * Matches the enum name ignoring case, so "any" gives ANY; a null or unknown string
             * returns null instead of throwing.
             */
            @JvmStatic
            fun parse(value: String?) = values().find { it.name.equals(value, true) }
        }
    }

    enum class RenderingMode {
        DEFAULT, END_CARD, CONCURRENT;

        companion object {
            /**
             * Same lenient lookup as Required.parse, VAST's hyphen standing for the underscore
             * ("end-card" is END_CARD).
             */
            @JvmStatic
            fun parse(value: String?) = values().find { it.name.replace('_', '-').equals(value, true) }
        }
    }
}
