/*
 * Collects SDK diagnostic events and posts them to the URLs held by the registered options. init
 * runs only once: it first retries event files left in the cache, then registers the crawlers that
 * feed the shared event sink. Normal, error and crash reports each build one event per option in
 * the background. Each event is sent only if the device is online when it is ready. Every send
 * ends in onSendComplete, which deletes the files only on a successful HTTP response, so unsent
 * files remain for a later retry.
 */
package com.naver.ads.internal

import android.app.Application
import android.content.Context
import com.naver.ads.NasLogger
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.Deferrer
import com.naver.ads.inspector.EventCrawler
import com.naver.ads.inspector.EventHub
import com.naver.ads.inspector.deviceevent.NetworkType
import com.naver.ads.inspector.neloevent.NeloErrorCategory
import com.naver.ads.network.DefaultCaller
import com.naver.ads.network.NetworkTypeChangeDetector
import com.naver.ads.network.Response
import com.naver.ads.util.ReflectionUtils
import java.io.Closeable
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal object NeloLogReporter {
    private val logTag = NeloLogReporter::class.java.simpleName

    /**
     * Upper bound on how long reportCrashLog blocks its caller while waiting for sends.
     */
    private const val latchTimeoutMillis = 500L

    /**
     * Age limit passed to listUnexpiredFiles, seven days, for files picked up on retry.
     */
    private const val fileRetentionSeconds = 604800

    /**
     * FragmentCrawler is added only when this class can be found at runtime.
     */
    private const val fragmentCallbacksClassName = "androidx.fragment.app.FragmentManager\$FragmentLifecycleCallbacks"

    /**
     * Guards init so the crawler list is built and registered only once.
     */
    private val initialized = AtomicBoolean(false)

    private val eventSink = EventSink()

    /**
     * Iteration works on a snapshot, so lookups on other threads never hit a
     * concurrent-modification error while init adds crawlers.
     */
    private val crawlers = CopyOnWriteArrayList<EventCrawler>()

    @JvmStatic
    internal val eventHub: EventHub
        get() = eventSink

    @JvmStatic
    internal fun getApplicationCrawler() = findCrawler(ApplicationCrawler::class.java)

    @JvmStatic
    internal fun getFileCrawler() = findCrawler(FileCrawler::class.java)

    internal fun getEventSink() = eventSink

    @JvmStatic
    internal fun getFragmentCrawler() = findCrawler(FragmentCrawler::class.java)

    @JvmStatic
    internal fun getNetworkState() = findCrawler(NetworkState::class.java)

    @JvmStatic
    internal fun getLifecycleCrawler() = findCrawler(LifecycleCrawler::class.java)

    @JvmStatic
    fun init(context: Context) {
        // Later calls return at once, even if they pass a different context.
        if (!initialized.compareAndSet(false, true)) {
            return
        }
        // Runs before any crawler is added; it only schedules background work and then returns.
        reportRemainingEvents()
        // A non-Application context gets no ApplicationCrawler or FragmentCrawler, so their
        // getters return null and error and crash reports fall back to SdkContextHolder.
        if (context is Application) {
            crawlers.add(ApplicationCrawler(context))
            if (ReflectionUtils.isClassAvailable(fragmentCallbacksClassName)) {
                crawlers.add(FragmentCrawler(context))
            }
        }
        crawlers.add(UncaughtExceptionCrawler())
        crawlers.add(LifecycleCrawler(context))
        crawlers.add(FileCrawler(context))
        crawlers.add(NetworkState(context))

        // Crawlers are registered only after all of them are in the list, in the order they were
        // added.
        for (crawler in crawlers) {
            crawler.register(eventHub)
        }
    }

    @JvmStatic
    fun closeCrawlers() {
        // Only Closeable crawlers are closed. The list and the initialized flag stay unchanged, so
        // the getters still return the closed crawlers and init will not rebuild them.
        for (crawler in crawlers) {
            if (crawler is Closeable) {
                crawler.close()
            }
        }
    }

    @JvmStatic
    fun reportRemainingEvents() {
        // When offline, nothing is listed or sent and the files stay in the cache for a later
        // call.
        if (NetworkTypeChangeDetector.getNetworkType() == NetworkType.NETWORK_TYPE_OFFLINE) {
            return
        }

        // Listing, batching and failure logging all run off the calling thread.
        Deferrer.callInBackground(::listStoredEventFiles)
            .addSuccessCallbackInBackground(SuccessCallbackAdapter(NeloFileBatcher::processFiles))
            .addFailureCallbackInBackground { exception -> onRemainedEventsFailure(exception) }
    }

    @JvmStatic
    fun reportNormalLog(message: String, data: Map<String, String>) {
        // Creates one event per registered option; with no options, nothing is created.
        for (neloOptions in NeloOptionsRegistry.getRegisteredOptions()) {
            NeloEvent.createNormalReport(neloOptions, message, data)
                .addSuccessCallbackInBackground(SuccessCallbackAdapter { neloEvent: NeloEvent ->
                    if (NetworkTypeChangeDetector.getNetworkType() == NetworkType.NETWORK_TYPE_OFFLINE) {
                        NasLogger.e(logTag, "Failed to report the normal log. network is unreachable.")
                        return@SuccessCallbackAdapter
                    }
                    sendEvent(neloEvent)
                })
                .addFailureCallbackInBackground { exception ->
                    logFailureWithMessage("Failed to report the normal log.", exception)
                }
        }
    }

    @JvmStatic
    fun reportErrorLog(
        errorCategory: NeloErrorCategory,
        th: Throwable,
        data: Map<String, String> = emptyMap(),
    ) {
        val applicationCrawler = getApplicationCrawler()
        // Falls back to SdkContextHolder when no application crawler is registered. Returns early
        // when neither gives a context.
        val context = (applicationCrawler?.context) ?: (SdkContextHolder.context)

        if (context == null) {
            NasLogger.w(logTag, "Failed to report the error log. context is null.")
            return
        }
        // The resolved context is only tested for null; it is not passed to createErrorReport.
        for (neloOptions in NeloOptionsRegistry.getRegisteredOptions()) {
            NeloEvent.createErrorReport(neloOptions, errorCategory, th, data)
                .addSuccessCallbackInBackground(SuccessCallbackAdapter { neloEvent: NeloEvent ->
                    if (NetworkTypeChangeDetector.getNetworkType() == NetworkType.NETWORK_TYPE_OFFLINE) {
                        NasLogger.e(logTag, "Failed to report the error log. network is unreachable.")
                        return@SuccessCallbackAdapter
                    }
                    sendEvent(neloEvent)
                })
                .addFailureCallbackInBackground { exception ->
                    logSendFailure("Failed to report the error log.", exception)
                }
        }
    }

    @JvmStatic
    fun reportCrashLog(th: Throwable) {
        val applicationCrawler = getApplicationCrawler()
        val context = (applicationCrawler?.context) ?: (SdkContextHolder.context)

        if (context == null) {
            NasLogger.w(logTag, "Failed to report the crash log. context is null.")
            return
        }

        // Only options whose basePackages match the throwable through throwableHasPrefix get a
        // crash report.
        val neloOptionsList = NeloOptionsRegistry.getRegisteredOptions().filter { neloOptions ->
            th.throwableHasPrefix(neloOptions.basePackages)
        }
        // Each event counts down once: in the offline branch, in the failure callback, or in
        // onSendComplete after the post. With no matching options the count is zero and await
        // returns at once.
        val countLatch = CountDownLatch(neloOptionsList.size)
        for (neloOptions in neloOptionsList) {
            NeloEvent.createCrashReport(context, neloOptions, th).addSuccessCallbackInBackground(
                SuccessCallbackAdapter { neloEvent: NeloEvent ->
                    if (NetworkTypeChangeDetector.getNetworkType() == NetworkType.NETWORK_TYPE_OFFLINE) {
                        NasLogger.e(logTag, "Failed to report the crash log. network is unreachable.")
                        countLatch.countDown()
                        return@SuccessCallbackAdapter
                    }
                    sendEvent(neloEvent, countLatch)
                },
            ).addFailureCallbackInBackground { exception ->
                logSendFailureAndCountDown("Failed to report the crash log.", countLatch, exception)
            }
        }

        try {
            // Example: with two matching options, one post finishes in 200 ms while the other is
            // still pending at 500 ms. await then returns false and logs a timeout, and the
            // pending send carries on in the background.
            if (!countLatch.await(latchTimeoutMillis, TimeUnit.MILLISECONDS)) {
                NasLogger.e(logTag, "Failed to report the crash log. timeout.")
            }
        } catch (_: InterruptedException) {
            // Restores the interrupt flag so callers further up the stack can still see it.
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Sends a single event as a one-file batch; that file is deleted after a successful post.
     */
    internal fun sendEvent(neloEvent: NeloEvent, countLatch: CountDownLatch? = null) {
        postEventFiles(
            neloUrl = neloEvent.neloUrl,
            requestBody = neloEvent.requestBody,
            fileNames = listOf(neloEvent.fileName),
            countLatch = countLatch,
        )
    }

    internal fun postEventFiles(
        neloUrl: String,
        requestBody: String,
        fileNames: List<String>,
        countLatch: CountDownLatch? = null,
    ) {
        // onSendComplete receives the finished deferred and handles both outcomes of the post.
        Deferrer.callInBackground {
            postNeloRequest(neloUrl, requestBody)
        }.addCompleteCallbackInBackground { deferred -> onSendComplete(deferred, fileNames, countLatch) }
    }

    private fun <T : EventCrawler> findCrawler(clazz: Class<T>): T? {
        // Returns the first registered crawler that is an instance of clazz. It returns null
        // before init, or when that crawler was never added.
        return crawlers.firstOrNull { clazz.isInstance(it) }?.let { clazz.cast(it) }
    }

    internal fun onRemainedEventsFailure(exception: Exception) {
        NasLogger.e(logTag, "Failed to report the remained nelo events. " + exception.message)
    }

    internal fun listStoredEventFiles(): Array<File> {
        return CacheFileStore.listUnexpiredFiles(fileRetentionSeconds)
    }

    internal fun logFailureWithMessage(message: String, exception: Exception) {
        NasLogger.e(logTag, "$message ${exception.message}")
    }

    internal fun logSendFailure(message: String, exception: Exception) {
        NasLogger.e(logTag, "$message ${exception.message}")
    }

    internal fun logSendFailureAndCountDown(message: String, countLatch: CountDownLatch, exception: Exception) {
        NasLogger.e(logTag, "$message ${exception.message}")
        countLatch.countDown()
    }

    internal fun postNeloRequest(neloUrl: String, requestBody: String): Response {
        return DefaultCaller(NeloLogRequest.NeloLogRequestFactory(neloUrl, requestBody)).execute()
    }

    internal fun onSendComplete(deferred: Deferred<Response>, fileNames: List<String>, countLatch: CountDownLatch?) {
        // A failed deferred or an unsuccessful HTTP status both leave the files in the cache,
        // where reportRemainingEvents can list them again.
        val response = if (deferred.isSuccessful) deferred.result else null
        val rawResponse = response?.rawResponse

        if ((response != null) && (rawResponse != null) && rawResponse.isSuccessful) {
            for (fileName in fileNames) {
                // A failed delete is only logged, and the file stays in the cache.
                if (!CacheFileStore.deleteFile(fileName)) {
                    NasLogger.w(logTag, "Failed to delete the nelo event file. fileName: $fileName")
                }
            }
        } else {
            NasLogger.w(logTag, "Failed to report the nelo event.")
        }
        // Counted down on every outcome, so this send never holds up the wait in reportCrashLog.
        countLatch?.countDown()
    }
}
