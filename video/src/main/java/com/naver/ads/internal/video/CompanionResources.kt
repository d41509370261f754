/*
 * Picks which of a companion's resources to render and rates how well a companion fits a
 * container. selectResource tries HTML, then IFrame, then static images, and returns the first
 * usable entry in that order. getFitScore calls selectResource on the companion, then scales that
 * resource's score down by how far the companion's size is from the container's.
 */
package com.naver.ads.internal.video

import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.ResourcesProvider
import kotlin.math.abs

/**
 * Matched against the lowercased creativeType, so every entry here must itself be lowercase or it
 * can never match.
 */
@JvmField
val IMAGE_MIME_TYPES = listOf(
    "image/jpeg",
    "image/jpg",
    "image/png",
    "image/bmp",
    "image/gif",
)

fun <T> MutableCollection<T>.addIfNotNull(element: T?) {
    if (element != null) {
        add(element)
    }
}

/** Picks the first non-blank HTML resource, else the first IFrame resource, else the first static image. */
fun ResourcesProvider.selectResource(): ResourcesProvider.Resource? {
    // mapNotNull drops blank entries before getOrNull(0), so an empty list or one of only blank
    // strings gives null and moves on to IFrame.
    var resource: ResourcesProvider.Resource? = htmlResources.mapNotNull { html ->
        html.takeUnless { it.isBlank() }?.let { ResourcesProvider.Resource.Html(it) }
    }.getOrNull(0)

    if (resource == null) {
        resource = iFrameResources.mapNotNull { iFrame ->
            iFrame.takeUnless { it.isBlank() }?.let { ResourcesProvider.Resource.IFrame(it) }
        }.getOrNull(0)
    }
    if (resource == null) {
        resource = staticResources.mapNotNull { staticResource ->
            val creativeType = staticResource.creativeType
            // A static resource is skipped when its content is null or its creative type is not an
            // image type, so only non-image types give null.
            staticResource.content?.let { content ->
                if (IMAGE_MIME_TYPES.contains(creativeType.lowercase())) {
                    ResourcesProvider.Resource.Image(content)
                } else {
                    null
                }
            }
        }.getOrNull(0)
    }

    return resource
}

/** Scores how well this companion fits the container; lower aspect and width differences give a higher score. */
fun ResolvedCompanion.getFitScore(containerWidth: Int, containerHeight: Int): Double {
    val resource = selectResource()
    // Zero heights would divide by zero, and a companion without a usable resource scores 0.0,
    // below any positive fit.
    if (resource == null || containerHeight == 0 || height == 0) {
        return 0.0
    }

    val aspectRatioDiff = abs(containerWidth.toDouble() / containerHeight - width.toDouble() / height)

    val widthDiffRatio = abs((containerWidth.toDouble() - width) / containerWidth.toDouble())

    // For a 300x250 container, a 300x250 companion has both differences 0 and keeps the full
    // resource score, while a 600x500 companion has the same aspect but a width ratio of 1, so its
    // score is halved.
    return resource.score / (1 + (aspectRatioDiff + widthDiffRatio))
}
