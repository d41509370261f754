/*
 * Registers one set of activity callbacks on the application. They keep a weak reference to the
 * newest created or resumed activity, forward started and stopped to BackgroundStateTracker, and
 * add a "navigation" breadcrumb for each event except save-instance-state. Until register is
 * called, activity stays null, and each call to register adds a further callback set.
 */
package com.naver.ads.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.naver.ads.inspector.EventBreadcrumb
import com.naver.ads.inspector.EventCrawler
import com.naver.ads.inspector.EventHub
import java.lang.ref.WeakReference

/**
 * Follows the app's activities: keeps the current one, tells BackgroundStateTracker when they
 * start and stop, and adds a breadcrumb for each lifecycle event.
 */
internal class ApplicationCrawler(private val application: Application) : EventCrawler {
    /**
     * The application itself serves as the context.
     */
    val context: Context
        get() = application

    /**
     * The reference is weak so a finished activity can still be collected, and volatile so reads
     * on other threads see the newest reference.
     */
    @Volatile
    private var currentActivity = WeakReference<Activity>(null)

    val activity: Activity?
        get() = currentActivity.get()

    override fun register(eventHub: EventHub) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Each breadcrumb holds the activity's class name and a state word such as "resumed".
            private fun record(activity: Activity, state: String) {
                eventHub.addBreadcrumb(
                    EventBreadcrumb(
                        type = "navigation",
                        category = "activity.lifecycle",
                        data = mapOf("activity" to activity.javaClass.name, "state" to state),
                    )
                )
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Created sets the current activity too, so it is known before it resumes.
                currentActivity = WeakReference(activity)
                record(activity, "created")
            }

            override fun onActivityStarted(activity: Activity) {
                // Started and stopped go to BackgroundStateTracker before the breadcrumb is added.
                BackgroundStateTracker.onActivityStarted(activity)
                record(activity, "started")
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = WeakReference(activity)
                record(activity, "resumed")
            }

            override fun onActivityPaused(activity: Activity) {
                record(activity, "paused")
            }

            override fun onActivityStopped(activity: Activity) {
                BackgroundStateTracker.onActivityStopped(activity)
                record(activity, "stopped")
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

            override fun onActivityDestroyed(activity: Activity) {
                // The reference is cleared only when the destroyed activity is the current one, by
                // identity: if B resumes before A is destroyed, B stays current.
                if (currentActivity.get() === activity) {
                    currentActivity = WeakReference(null)
                }
                record(activity, "destroyed")
            }
        })
    }
}
