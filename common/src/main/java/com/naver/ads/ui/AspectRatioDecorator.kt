package com.naver.ads.ui

import kotlin.jvm.JvmStatic

/**
 * Setters that change state only take effect on the next measure pass. The view-based
 * implementation requests a layout only when the new value differs from the current one.
 */
interface AspectRatioDecorator {

    /**
     * Specifies whether resizing is necessary and,
     * if so, which edge needs to be resized.
     */
    enum class ResizeMode(val key: Int) {

        /**
         * Indicates that one edge is shrunk so that the view
         * fits within its measured bounds at the target
         * aspect ratio.
         */
        FIT(0),

        /**
         * Indicates that only the height needs to be resized
         * based on the specified aspect ratio.
         *
         * Choose this configuration when the width dimension
         * is fixed and only the height adjustment is desired.
         */
        FIXED_WIDTH(1),

        /**
         * Indicates that only the width needs to be resized
         * based on the specified aspect ratio.
         *
         * Choose this configuration when the height dimension
         * is fixed and only the width adjustment is desired.
         */
        FIXED_HEIGHT(2),

        /**
         * Indicates that one edge is enlarged so that the view
         * covers its measured bounds at the target aspect ratio.
         */
        ZOOM(3),

        /**
         * Indicates that no resizing is performed and the view
         * keeps its measured size.
         */
        FILL(4);

        /**
         * Entries are matched by their explicit key, not by ordinal. Reordering the entries
         * therefore keeps stored keys valid.
         */
        companion object {

            /**
             * Parses a [ResizeMode] from an [Int] key.
             *
             * This function searches for a matching [ResizeMode]
             * based on its [key].
             *
             * @param key The [ResizeMode] [key][ResizeMode.key]
             * to parse.
             * @return The corresponding [ResizeMode] object,
             * or `null` if no match is found.
             */
            @JvmStatic
            fun parse(key: Int): ResizeMode? {
                // This is a linear scan over five entries. A duplicate key would resolve to the
                // first matching entry.
                for (mode in values()) {
                    if (mode.key == key) {
                        return mode
                    }
                }
                // Unknown keys such as 7 or -1 yield null. The layouts map null to FIT.
                return null
            }
        }
    }

    /**
     * A callback interface for receiving updates related to
     * aspect ratio changes.
     */
    interface AspectRatioListener {
        /**
         * Called after a measure pass while a positive target
         * aspect ratio is set.
         *
         * @param targetAspectRatio The target aspect ratio, which
         * represents the desired ratio of the view's width to its height
         * after any necessary resizing.
         * @param naturalAspectRatio The natural aspect ratio, representing
         * the ratio of the view's measured width to its height
         * without any resizing.
         * @param aspectRatioMismatch A boolean flag indicating whether
         * there is a mismatch between the target aspect ratio and
         * the natural aspect ratio.
         * - `true`: The target and natural aspect ratios differ,
         * indicating a need for resizing.
         * - `false`: The target and natural aspect ratios match,
         * meaning no resizing is required for the current dimensions.
         */
        fun onAspectRatioUpdated(
            targetAspectRatio: Float,
            naturalAspectRatio: Float,
            aspectRatioMismatch: Boolean
        )
    }

    /**
     * Sets the target aspect ratio for the view.
     *
     * Specify a positive value to enforce the ratio; pass a
     * non-positive value to disable aspect ratio adjustments.
     *
     * @param aspectRatio The desired aspect ratio.
     */
    fun setAspectRatio(aspectRatio: Float)

    /**
     * Registers a listener to receive aspect ratio
     * update notifications.
     *
     * @param aspectRatioListener The listener implementation,
     * or `null` to remove the current listener.
     */
    fun setAspectRatioListener(aspectRatioListener: AspectRatioListener?)

    /**
     * Sets how the decorator resizes the view to match
     * the target aspect ratio.
     *
     * The option determines whether the width or height should be used
     * as the base for calculating the resize.
     *
     * @param resizeMode The resize option to use.
     */
    fun setResizeMode(resizeMode: ResizeMode)
}
