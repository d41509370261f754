package com.naver.ads.image

import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.Color
import com.naver.ads.NasInitProvider
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** A PNG of [width] x [height] in [color]. */
fun png(width: Int, height: Int, color: Int = Color.RED): ByteArray =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.toPng()

fun Bitmap.toPng(): ByteArray = ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

/** Plays an image server on 127.0.0.1: [images] by path, 404 for any other, each fetch counted. */
class ImageServer(private val images: Map<String, ByteArray>) : Closeable {
    val fetches = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            fetches.incrementAndGet()
            val bytes = images[exchange.requestURI.path]
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> bytes?.let(out::write) }
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    override fun close() = server.stop(0)
}

/** Starts the SDK as an app's process does, through its provider. */
fun startSdk() {
    val context = RuntimeEnvironment.getApplication()
    val providerInfo = ProviderInfo().apply {
        name = NasInitProvider::class.java.name
        packageName = context.packageName
        authority = "${context.packageName}.nasinitprovider"
    }
    shadowOf(context.packageManager).addOrUpdateProvider(providerInfo)
    Robolectric.setupContentProvider(NasInitProvider::class.java, providerInfo.authority)
}
