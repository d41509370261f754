/*
 * Drives the report pipeline end to end against a local TestServer. It seeds stored report files,
 * starts the SDK, then sends normal, error and crash reports. Each report is read back as the
 * server saw it, and the test waits for its stored file to be removed. Finally, the server refuses
 * reports, and the test checks that the refused ones stay on disk.
 */
package com.naver.ads

import com.naver.ads.inspector.EventBreadcrumb
import com.naver.ads.inspector.neloevent.NeloErrorCategory
import com.naver.ads.internal.CacheFileStore
import com.naver.ads.internal.NeloLogReporter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NeloReportTest {
    /**
     * Closed after each test by tearDown.
     */
    private val server = TestServer()

    @After
    fun tearDown() = server.close()

    /**
     * list() gives null when the directory is missing, which becomes an empty list.
     */
    private fun storedFiles() = File(RuntimeEnvironment.getApplication().cacheDir, CacheFileStore.cacheDirName).list().orEmpty().toList()

    /**
     * Polls 50 times at 100 ms, so it waits up to 5 seconds and then fails listing the files left.
     */
    private fun waitForNoStoredFiles() {
        repeat(50) { if (storedFiles().isEmpty()) return else Thread.sleep(100) }
        throw AssertionError("Stored files stay: ${storedFiles()}")
    }

    @Test
    fun reportsArePostedResentAtStartKeptOnFailureAndCrashesReportedBeforeThePreviousHandler() {
        // A report stored by an earlier run of the app, and one too old to send.
        val now = System.currentTimeMillis() / 1000
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, CacheFileStore.cacheDirName).apply { mkdirs() }
        // A stored report names its file, its target URL and its body; the URL points at the test
        // server.
        val stored = JSONObject().put("FILE_NAME", "nelo_error_log_$now.json").put("NELO_URL", server.url("/nelo"))
            .put("REQUEST_BODY", "{\"body\":\"earlier\"}")
        File(dir, "nelo_error_log_$now.json").writeText(stored.toString())
        // 8 * 24 * 3600 = 691,200 seconds, eight days before now.
        File(dir, "nelo_error_log_${now - 8 * 24 * 3600}.json").writeText(stored.toString())
        val previousHandlerCalls = mutableListOf<Throwable>()
        // Installed before start, so the SDK's crash handler can pass crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler { _, throwable -> previousHandlerCalls.add(throwable) }
        TestInitializer.options = NeloReportOptions("token", "2.0", setOf("com.example"), mapOf("app" to "demo"), server.url("/nelo"))

        TestInitializer.startSdk()

        // The first request to arrive is the stored report being resent.
        val resent = server.take()
        assertEquals("POST", resent.method)
        assertEquals("gzip", resent.headers["content-encoding"])
        assertEquals("earlier", JSONArray(resent.body).getJSONObject(0).getString("body"))
        // Both seeded files must disappear: the resent one and the old one.
        waitForNoStoredFiles()

        Nas.reportNormalLog("hello", "key" to "value")
        val normal = JSONObject(server.take().body)
        // Each key is read from the posted JSON in order and compared with the expected value at
        // the same index.
        assertEquals(listOf("DEBUG", "hello", "value", "token", "2.0", "demo"),
            listOf("logLevel", "body", "key", "txtToken", "projectVersion", "app").map(normal::getString))
        waitForNoStoredFiles()

        // Added before the error so that it appears in that report's breadcrumbs.
        NeloLogReporter.eventHub.addBreadcrumb(EventBreadcrumb("user", "ui.click", mapOf("button" to "play")))
        Nas.reportErrorLog(NeloErrorCategory.VIDEO_ERROR, IllegalStateException("bad state", RuntimeException("root")))
        val error = JSONObject(server.take().body)
        assertEquals("ERROR", error.getString("logLevel"))
        assertEquals(NeloErrorCategory.VIDEO_ERROR.key, error.getString("errorCategory"))
        assertEquals("bad state", error.getString("body"))
        // The nested cause's message "root" must appear in the Cause field.
        assertTrue(error.getString("Cause").contains("root"))
        assertTrue(error.getString("breadcrumbs").contains("ui.click"))
        waitForNoStoredFiles()

        val crash = IllegalArgumentException("crash")
        // Calling the installed handler directly simulates an uncaught crash without ending the
        // test thread.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        val fatal = JSONObject(server.take().body)
        assertEquals("FATAL", fatal.getString("logLevel"))
        assertTrue(fatal.getString("DmpData").contains("IllegalArgumentException"))
        // The previous handler receives exactly this crash, once.
        assertEquals(listOf<Throwable>(crash), previousHandlerCalls)
        waitForNoStoredFiles()

        // Reports the server refuses stay stored for the next start, two made in one second too.
        server.respond = { 500 to ByteArray(0) }
        Nas.reportNormalLog("kept")
        Nas.reportNormalLog("kept too")
        // Arrival order is not fixed, so the bodies are compared as a set.
        assertEquals(setOf("kept", "kept too"), List(2) { JSONObject(server.take().body).getString("body") }.toSet())
        // Gives the SDK time to store the refused reports.
        Thread.sleep(300)
        // Two files show that the two reports did not overwrite each other.
        assertEquals(2, storedFiles().size)
    }
}
