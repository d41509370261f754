/*
 * Takes its one "system" breadcrumb at register time, and nothing updates it afterwards.
 */
package com.naver.ads.internal

import android.content.Context
import com.naver.ads.inspector.EventBreadcrumb
import com.naver.ads.inspector.EventCrawler
import com.naver.ads.inspector.EventHub

/**
 * Notes in a breadcrumb, when registered, how many stored reports wait in the SDK's cache folder
 * and how much room the app's cache has left.
 */
internal class FileCrawler(private val context: Context) : EventCrawler {
    override fun register(eventHub: EventHub) {
        // A missing folder or a null list() result counts as 0 reports, and cacheFreeBytes is null
        // when there is no cache directory.
        eventHub.addBreadcrumb(
            EventBreadcrumb(
                type = "system",
                category = "file.event",
                data = mapOf(
                    "storedReports" to (CacheFileStore.cacheDirectory?.list()?.size ?: 0),
                    "cacheFreeBytes" to context.cacheDir?.usableSpace,
                ),
            )
        )
    }
}
