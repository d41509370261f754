/*
 * Starts an HTTP server on a free loopback port, records each request in a queue with lowercased
 * headers and a decoded body, and answers with whatever `respond` gives for the path. Tests read
 * `url` for the address, call the code under test, and then pull requests with `take` or check
 * `isIdle`.
 */
package com.naver.ads

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

/**
 * Plays the servers the SDK talks to, on 127.0.0.1: records each request and answers with
 * [respond]'s status and body for its path.
 */
class TestServer(var respond: (path: String) -> Pair<Int, ByteArray> = { 200 to ByteArray(0) }) : Closeable {
    // Header keys are lowercased and repeated values joined with commas. The body is already
    // un-gzipped when the request said gzip.
    class Recorded(val method: String, val pathAndQuery: String, val headers: Map<String, String>, val body: String)

    private val requests = LinkedBlockingQueue<Recorded>()
    // Port 0 lets the system pick a free port, which `url` reads back. The server is started
    // before the constructor returns.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val headers = exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.joinToString(",") }
            val raw = exchange.requestBody.readBytes()
            val body = if (headers["content-encoding"] == "gzip") GZIPInputStream(raw.inputStream()).readBytes() else raw
            // The request is recorded before `respond` runs, so `take` sees it even while a slow
            // answer is still pending.
            requests.add(Recorded(exchange.requestMethod, exchange.requestURI.toString(), headers, String(body)))
            val (status, bytes) = respond(exchange.requestURI.path)
            // The length -1 tells HttpServer there is no body, so an empty array sends no body at
            // all.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    // Waits up to 10 s. On timeout, checkNotNull throws IllegalStateException with this message.
    fun take(): Recorded = checkNotNull(requests.poll(10, TimeUnit.SECONDS)) { "No request arrived." }

    /** True when no request is waiting and none arrives within a second. */
    fun isIdle(): Boolean {
        // 20 checks 50 ms apart make up the one second.
        repeat(20) {
            if (requests.isNotEmpty()) return false
            Thread.sleep(50)
        }
        return requests.isEmpty()
    }

    override fun close() = server.stop(0)
}
