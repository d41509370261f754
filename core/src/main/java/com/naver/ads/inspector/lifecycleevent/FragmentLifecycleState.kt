/*
 * FragmentCrawler writes each state in lower case, for example VIEW_CREATED as "view_created",
 * unless told to ignore it.
 */
package com.naver.ads.inspector.lifecycleevent

/**
 * The fragment lifecycle events the fragment crawler records, one per lifecycle callback.
 */
enum class FragmentLifecycleState {
    PRE_ATTACHED,
    ATTACHED,
    PRE_CREATED,
    CREATED,
    VIEW_CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    SAVE_INSTANCE_STATE,
    VIEW_DESTROYED,
    DESTROYED,
    DETACHED,
}
