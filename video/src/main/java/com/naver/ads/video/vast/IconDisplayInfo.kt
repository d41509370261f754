/*
 * Pairs a resolved icon with a code and value parsed from one of its static resources, and exposes
 * the icon's own properties unchanged. The companion factory filters by API framework and creative
 * type, takes the first matching static resource and reads its JSON content to build the instance.
 * Callers then use canVisible to decide, from playback position, whether the icon should be on
 * screen. Only the code, value and wrapped icon are parceled; every other property is derived
 * again from them in the constructor.
 */
package com.naver.ads.video.vast

import com.naver.ads.video.vast.raw.StaticResource
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class IconDisplayInfo(
    val resourceCode: String?,
    val resourceValue: String?,
    private val resolvedIcon: ResolvedIcon
) : ResolvedIcon {

    /**
     * Null when resourceCode is null or matches no known code; rebuilt from resourceCode after
     * unparceling.
     */
    @IgnoredOnParcel
    val staticResourceCode: IconStaticResource? = IconStaticResource.valueOfCode(resourceCode)

    // Values are copied from the resolved icon once, at construction time.
    @IgnoredOnParcel
    override val program: String? = resolvedIcon.program

    @IgnoredOnParcel
    override val width: Int? = resolvedIcon.width

    @IgnoredOnParcel
    override val height: Int? = resolvedIcon.height

    @IgnoredOnParcel
    override val xPosition: String? = resolvedIcon.xPosition

    @IgnoredOnParcel
    override val yPosition: String? = resolvedIcon.yPosition

    @IgnoredOnParcel
    override val duration: Long = resolvedIcon.duration

    @IgnoredOnParcel
    override val offset: Long = resolvedIcon.offset

    @IgnoredOnParcel
    override val apiFramework: String? = resolvedIcon.apiFramework

    @IgnoredOnParcel
    override val clickThroughUrlTemplate: String? = resolvedIcon.clickThroughUrlTemplate

    @IgnoredOnParcel
    override val clickTrackingUrlTemplates: List<String> = resolvedIcon.clickTrackingUrlTemplates

    @IgnoredOnParcel
    override val customClickUrlTemplates: List<String> = resolvedIcon.customClickUrlTemplates

    @IgnoredOnParcel
    override val impressionUrlTemplates: List<String> = resolvedIcon.impressionUrlTemplates

    @IgnoredOnParcel
    override val staticResources: List<StaticResource> = resolvedIcon.staticResources

    @IgnoredOnParcel
    override val iFrameResources: List<String> = resolvedIcon.iFrameResources

    @IgnoredOnParcel
    override val htmlResources: List<String> = resolvedIcon.htmlResources

    enum class IconStaticResource(
        val code: String
    ) {
        NDA_PROVIDER("NDA.MESSAGE.PROVIDER_NOTICE"),
        NDA_AD_PROVIDER("NDA.MESSAGE.AD_PROVIDER_NOTICE"),
        NDA_ELECTION_AD("NDA.MESSAGE.ELECTION_AD"),
        NDA_EVENT_ALERT("NDA.MESSAGE.EVENT_ALERT"),
        NDA_KEYWORD_AD("NDA.MESSAGE.KEYWORD_AD");

        companion object {

            fun valueOfCode(code: String?): IconStaticResource? {
                // Matching is exact and case-sensitive, so a differently cased code yields null.
                return values().firstOrNull { it.code == code }
            }
        }
    }

    fun canVisible(contentPosition: Long): Boolean {
        // Both ends are inclusive: with offset 1000 and duration 3000 the icon is visible from
        // 1000 through 4000. A zero or negative duration, or a missing value, always hides it.
        return duration > 0 && contentPosition >= offset && contentPosition <= offset + duration && resourceValue != null
    }

    companion object {
        const val CODE_KEY = "code"
        const val VALUE_KEY = "value"

        fun of(
            resolvedIcon: ResolvedIcon,
            targetApiFramework: String?,
            targetCreativeType: String?
        ): IconDisplayInfo? {
            // A null target accepts any icon; otherwise the framework must match ignoring case.
            if (targetApiFramework == null || targetApiFramework.equals(resolvedIcon.apiFramework, ignoreCase = true)) {
                val staticResource = resolvedIcon.staticResources.firstOrNull {
                    // With a null creative type, the first static resource is taken whatever its
                    // type.
                    targetCreativeType == null || targetCreativeType.equals(it.creativeType, ignoreCase = true)
                }
                if (staticResource != null) {
                    // The static resource content is a JSON object holding the code and value.
                    val (code, value) = runCatching {
                        // Null content, invalid JSON or a missing key (getString throws) all fall
                        // back to a null pair, so an instance is still returned but canVisible
                        // stays false.
                        staticResource.content?.let { content ->
                            val json = JSONObject(content)
                            json.getString(CODE_KEY) to json.getString(VALUE_KEY)
                        }
                    }.getOrNull() ?: (null to null)
                    return IconDisplayInfo(code, value, resolvedIcon)
                }
            }
            // Reached when the framework differs or no static resource matches the creative type.
            return null
        }
    }
}
