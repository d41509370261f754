/*
 * Listens for system broadcasts through one dynamically registered receiver and turns each one
 * into listener callbacks and an event-hub breadcrumb. register builds the receiver and its filter
 * and keeps the hub. The receiver updates screen and network state for a few actions, then hands
 * each intent to forwardIntent, which copies the intent extras into a map and fans it out.
 * Callbacks are read and changed only under lock. The registered flag lives in the companion, so
 * all instances share it, and close clears it so register can run again.
 */
package com.naver.ads.internal

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import androidx.annotation.VisibleForTesting
import com.naver.ads.NasLogger
import com.naver.ads.inspector.EventBreadcrumb
import com.naver.ads.inspector.EventCrawler
import com.naver.ads.inspector.EventHub
import com.naver.ads.network.NetworkTypeChangeDetector
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean

internal class LifecycleCrawler(private val context: Context) : EventCrawler, Closeable {
    /**
     * Set by register and cleared by close; null means there is nothing to unregister.
     */
    var receiver: BroadcastReceiver? = null
    private val lock = Any()
    private val callbacks = mutableListOf<SystemEventListener>()
    private var eventHub: EventHub? = null

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun register(eventHub: EventHub) {
        // compareAndSet lets only the first caller since the last close or failed attempt go on;
        // later calls return without touching the hub or the receiver.
        if (registered.compareAndSet(false, true)) {
            this.eventHub = eventHub
            receiver =
                object : BroadcastReceiver() {
                    override fun onReceive(
                        context: Context,
                        intent: Intent?
                    ) {
                        if ((intent == null)) {
                            return
                        }

                        when (intent.action) {
                            Intent.ACTION_SCREEN_ON -> {
                                // The comparison yields true for ACTION_SCREEN_ON and false for
                                // ACTION_SCREEN_OFF, so the tracker gets the new screen state.
                                BackgroundStateTracker.instance.setScreenOn(intent.action != Intent.ACTION_SCREEN_OFF)
                            }

                            Intent.ACTION_SCREEN_OFF -> {
                                BackgroundStateTracker.instance.setScreenOn(intent.action != Intent.ACTION_SCREEN_OFF)
                            }

                            // Refreshes the cached network type and VPN state; forwardIntent then
                            // drops this action, so it produces no callback or breadcrumb.
                            ConnectivityManager.CONNECTIVITY_ACTION -> {
                                NetworkTypeChangeDetector.updateNetworkInfo(context)
                                ConnectionTracker.detectVpn(context)
                            }
                            else -> {
                            }
                        }

                        // Every non-null intent reaches here, including the actions handled above.
                        forwardIntent(intent)
                    }
                }

            val filter =
                IntentFilter().apply {
                    addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
                    addAction(Intent.ACTION_APP_ERROR)
                    addAction(Intent.ACTION_BATTERY_LOW)
                    addAction(Intent.ACTION_BATTERY_OKAY)
                    addAction(Intent.ACTION_BOOT_COMPLETED)
                    addAction(Intent.ACTION_BUG_REPORT)
                    addAction(Intent.ACTION_CAMERA_BUTTON)
                    addAction(Intent.ACTION_CONFIGURATION_CHANGED)
                    addAction(Intent.ACTION_DATE_CHANGED)
                    addAction(Intent.ACTION_DOCK_EVENT)
                    addAction(Intent.ACTION_INPUT_METHOD_CHANGED)
                    addAction(Intent.ACTION_LOCALE_CHANGED)
                    addAction(Intent.ACTION_POWER_CONNECTED)
                    addAction(Intent.ACTION_POWER_DISCONNECTED)
                    addAction(Intent.ACTION_REBOOT)
                    addAction(Intent.ACTION_LOCALE_CHANGED)
                    addAction(Intent.ACTION_SCREEN_OFF)
                    addAction(Intent.ACTION_SCREEN_ON)
                    addAction(Intent.ACTION_SHUTDOWN)
                    addAction(Intent.ACTION_TIMEZONE_CHANGED)
                    addAction(Intent.ACTION_TIME_CHANGED)
                    addAction(Intent.ACTION_DREAMING_STARTED)
                    addAction(Intent.ACTION_DREAMING_STOPPED)
                    addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                }

            try {
                // From API 33 (TIRAMISU) the receiver is registered with the not-exported flag;
                // older versions use the two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    context.registerReceiver(receiver, filter)
                }
            } catch (t: Throwable) {
                NasLogger.w(TAG, "Failed to register SystemEventsBroadcastReceiver.")
                registered.set(false)
                return
            }
        }
    }

    /**
     * Unregisters only when a receiver exists, then drops the hub and clears the shared flag so
     * register may run again.
     */
    override fun close() {
        receiver?.let {
            context.unregisterReceiver(receiver)
        }
        receiver = null
        eventHub = null
        registered.set(false)
    }

    fun addCallback(callback: SystemEventListener) {
        synchronized(lock) {
            callbacks.add(callback)
        }
    }

    fun removeCallback(callback: SystemEventListener) {
        synchronized(lock) {
            callbacks.remove(callback)
        }
    }

    private fun forwardIntent(intent: Intent) {
        // An intent without an action is reported as "unknown".
        val action = intent.action ?: "unknown"

        if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
            return
        }

        // The map starts with the action under the key "action"; an extra with the same key
        // overwrites it.
        val extras =
            mutableMapOf<String, Any>(
                "action" to action,
            )

        intent.extras?.let {
            // If reading the extras throws, the entries copied before the error are kept and the
            // event is still delivered.
            try {
                it.keySet().forEach { key ->
                    it[key]?.let { value ->
                        extras[key] = value
                    }
                }
            } catch (t: Throwable) {
                NasLogger.w(TAG, "'$action' action threw an error.")
            }
        }

        // Listeners run while lock is held, in the order they were added, and all of them receive
        // the same map instance.
        synchronized(lock) {
            callbacks.forEach {
                it.onSystemEvent(action, extras)
            }
        }

        // The hub is read after the callbacks; once close has nulled it, no breadcrumb is added.
        eventHub?.addBreadcrumb(EventBreadcrumb("system", "device.event", extras))
    }

    internal interface SystemEventListener {
        fun onSystemEvent(
            action: String,
            extras: Map<String, Any>
        )
    }

    private companion object {
        /**
         * Declared in the companion, so there is one flag for every instance in the process.
         */
        val registered = AtomicBoolean(false)

        @VisibleForTesting
        fun reset() {
        }

        private val TAG = LifecycleCrawler::class.java.simpleName
    }
}
