/*
 * Forwards initializer callbacks. Ignored fragment lifecycle states go to the crawler and are
 * dropped when none exists, and extras are merged into IdentifierStore, which throws unless it has
 * been initialized.
 */
package com.naver.ads.internal

import android.os.Bundle
import com.naver.ads.NasInitializer
import com.naver.ads.inspector.lifecycleevent.FragmentLifecycleState

internal class InitializerListenerImpl : NasInitializer.InitializerListener {
    override fun onReceivedIgnoreFragmentLifecycleStates(ignoreFragmentLifecycleStates: Set<FragmentLifecycleState>) {
        NeloLogReporter.getFragmentCrawler()?.setIgnoredLifecycleStates(ignoreFragmentLifecycleStates)
    }

    override fun onReceivedExtras(extras: Bundle) {
        IdentifierStore.addExtras(extras)
    }
}
