/*
 * Builds one set of fragment callbacks at register and attaches it to the support FragmentManager
 * of every FragmentActivity created after that, child fragments included. Each callback maps to a
 * FragmentLifecycleState and records a "navigation" breadcrumb with the fragment's class name and
 * the state's lowercased name, unless the state is ignored. The ignored set may change at any
 * time, and each event reads the current one.
 */
package com.naver.ads.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.naver.ads.inspector.EventBreadcrumb
import com.naver.ads.inspector.EventCrawler
import com.naver.ads.inspector.EventHub
import com.naver.ads.inspector.lifecycleevent.FragmentLifecycleState

/**
 * Adds a breadcrumb for each lifecycle event of the fragments of the app's FragmentActivities,
 * except the states an initializer asked to ignore.
 */
internal class FragmentCrawler(private val application: Application) : EventCrawler {
    /**
     * Volatile, so a set written on one thread is seen by callbacks on the main thread.
     */
    @Volatile
    private var ignoredLifecycleStates: Set<FragmentLifecycleState> = emptySet()

    fun setIgnoredLifecycleStates(states: Set<FragmentLifecycleState>) {
        // toSet copies the set, so later changes to the caller's set do not reach this one.
        ignoredLifecycleStates = states.toSet()
    }

    override fun register(eventHub: EventHub) {
        // A single callbacks object is shared by the fragment managers of all activities.
        val callbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
            private fun record(fragment: Fragment, state: FragmentLifecycleState) {
                // With STARTED and RESUMED ignored, a fragment coming up records only the states
                // from pre_attached through view_created.
                if (state !in ignoredLifecycleStates) {
                    eventHub.addBreadcrumb(
                        EventBreadcrumb(
                            type = "navigation",
                            category = "fragment.lifecycle",
                            data = mapOf("fragment" to fragment.javaClass.name, "state" to state.name.lowercase()),
                        )
                    )
                }
            }

            // PRE_ATTACHED fires before the fragment's onAttach and ATTACHED after it; the
            // PRE_CREATED and CREATED pair works the same way around onCreate.
            override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) =
                record(f, FragmentLifecycleState.PRE_ATTACHED)

            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) =
                record(f, FragmentLifecycleState.ATTACHED)

            override fun onFragmentPreCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) =
                record(f, FragmentLifecycleState.PRE_CREATED)

            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) =
                record(f, FragmentLifecycleState.CREATED)

            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) =
                record(f, FragmentLifecycleState.VIEW_CREATED)

            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) = record(f, FragmentLifecycleState.STARTED)

            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = record(f, FragmentLifecycleState.RESUMED)

            override fun onFragmentPaused(fm: FragmentManager, f: Fragment) = record(f, FragmentLifecycleState.PAUSED)

            override fun onFragmentStopped(fm: FragmentManager, f: Fragment) = record(f, FragmentLifecycleState.STOPPED)

            // Unlike ApplicationCrawler's activity callbacks, save-instance-state is recorded
            // here.
            override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) =
                record(f, FragmentLifecycleState.SAVE_INSTANCE_STATE)

            override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) =
                record(f, FragmentLifecycleState.VIEW_DESTROYED)

            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) = record(f, FragmentLifecycleState.DESTROYED)

            override fun onFragmentDetached(fm: FragmentManager, f: Fragment) = record(f, FragmentLifecycleState.DETACHED)
        }
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Activities that are not FragmentActivities are skipped, and true makes the
            // registration recursive so child fragments report too; activities created before
            // register are never covered.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                (activity as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(callbacks, true)
            }

            // The other activity events do nothing here.
            override fun onActivityStarted(activity: Activity) = Unit

            override fun onActivityResumed(activity: Activity) = Unit

            override fun onActivityPaused(activity: Activity) = Unit

            override fun onActivityStopped(activity: Activity) = Unit

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }
}
