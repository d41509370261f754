/*
 * Acts as the app-supplied initializer in tests. startSdk registers NasInitProvider with meta-data
 * naming this class and creates the provider, which starts the SDK. create() records its arguments
 * in the companion and passes back the configured extras and ignored fragment states.
 */
package com.naver.ads

import android.content.Context
import android.content.pm.ProviderInfo
import android.os.Bundle
import com.naver.ads.inspector.EventHub
import com.naver.ads.inspector.lifecycleevent.FragmentLifecycleState
import com.naver.ads.util.UserAgentFactory
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An app's initializer, named in NasInitProvider's meta-data by [startSdk]. What it was given is kept
 * in its companion; what it gives is set there before the start.
 */
class TestInitializer : NasInitializer {
    override fun create(context: Context, userId: String, eventHub: EventHub, initializerListener: NasInitializer.InitializerListener) {
        createdWith = Triple(context, userId, eventHub)
        // Extras are passed first, then the ignored fragment states.
        initializerListener.onReceivedExtras(extras)
        initializerListener.onReceivedIgnoreFragmentLifecycleStates(ignoredStates)
    }

    override val neloReportOptions: NeloReportOptions?
        get() = options

    /**
     * Produces "test-agent/" followed by the package name, the value NasStartTest expects.
     */
    override val userAgentFactory = UserAgentFactory { "test-agent/${it.packageName}" }

    /**
     * Shared static state: one test's values remain for the next unless overwritten.
     */
    companion object {
        var createdWith: Triple<Context, String, EventHub>? = null
        var options: NeloReportOptions? = null
        var extras = Bundle()
        var ignoredStates = emptySet<FragmentLifecycleState>()

        /** Starts the SDK as an app's process does: through its provider, with this initializer named. */
        fun startSdk(metaData: Bundle = Bundle()) {
            val context = RuntimeEnvironment.getApplication()
            val providerInfo = ProviderInfo().apply {
                name = NasInitProvider::class.java.name
                packageName = context.packageName
                authority = "${context.packageName}.nasinitprovider"
                // The meta-data key is this class's name.
                this.metaData = Bundle().apply { putString(TestInitializer::class.java.name, "com.naver.ads.nasinitializer") }
            }
            // Registers the provider with Robolectric's package manager so that lookups of it
            // succeed.
            shadowOf(context.packageManager).addOrUpdateProvider(providerInfo)
            // Replaces the application's meta-data with the given bundle, empty by default, so
            // manifest-read flags find nothing unless a test passes some.
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData = metaData
            // Creates the provider and calls its onCreate, which is where the SDK starts.
            Robolectric.setupContentProvider(NasInitProvider::class.java, providerInfo.authority)
        }
    }
}
