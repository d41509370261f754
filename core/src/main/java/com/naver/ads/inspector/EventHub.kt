package com.naver.ads.inspector

/**
 * Holds breadcrumbs added through addBreadcrumb; each added breadcrumb is passed to every callback
 * registered with addBreadcrumbAddedCallback until it is removed.
 */
interface EventHub {

    /**
     * Registers a callback for breadcrumb being added.
     *
     * @param callback The callback to add.
     */
    fun addBreadcrumbAddedCallback(callback: BreadcrumbAddedCallback)

    /**
     * Unregisters a breadcrumb adding callback.
     * @param callback The callback to remove.
     */
    fun removeBreadcrumbAddedCallback(callback: BreadcrumbAddedCallback)

    /**
     * Invoked when a breadcrumb is added.
     */
    fun interface BreadcrumbAddedCallback {

        /**
         * Called with a [EventBreadcrumb] object that is added to the EventHub.
         * @param breadcrumb The breadcrumb.
         */
        fun onBreadcrumbAdded(breadcrumb: EventBreadcrumb)
    }

    /**
     * Adds a [EventBreadcrumb] to the EventHub.
     *
     * @param breadcrumb The breadcrumb to add.
     */
    fun addBreadcrumb(breadcrumb: EventBreadcrumb)
}
