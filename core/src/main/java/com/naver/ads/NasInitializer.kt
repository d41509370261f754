/*
 * Declares what an SDK initializer supplies: a create step that takes the context, user id, event
 * hub and a listener, plus optional log-report options and a user-agent factory.
 */
package com.naver.ads

import android.content.Context
import android.os.Bundle
import com.naver.ads.inspector.EventHub
import com.naver.ads.inspector.lifecycleevent.FragmentLifecycleState
import com.naver.ads.util.UserAgentFactory

interface NasInitializer {

    fun create(
        context: Context,
        userId: String,
        eventHub: EventHub,
        initializerListener: InitializerListener,
    )

    /**
     * Nullable, so an initializer may supply no report options at all.
     */
    val neloReportOptions: NeloReportOptions?

    val userAgentFactory: UserAgentFactory

    interface InitializerListener {

        fun onReceivedExtras(extras: Bundle)

        fun onReceivedIgnoreFragmentLifecycleStates(
            ignoreFragmentLifecycleStates: Set<FragmentLifecycleState>,
        )
    }
}
