/*
 * A contract for crawlers, each of which feeds its events into the given hub.
 */
package com.naver.ads.inspector

/**
 * Watches one source of events and adds them to an [EventHub] as breadcrumbs.
 */
interface EventCrawler {
    fun register(eventHub: EventHub)
}
