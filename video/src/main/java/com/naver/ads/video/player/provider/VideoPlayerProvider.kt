/*
 * Defines the contract for pluggable video player providers and discovers implementations once,
 * when the companion is first initialized, through ServiceLoader. Discovered providers are kept in
 * a TreeSet ordered by packagePriority and then priority. Providers outside the internal package
 * (-1) come before internal ones (1), and within each group a lower priority comes first.
 */
package com.naver.ads.video.player.provider

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.naver.ads.video.player.VideoCacheManager
import com.naver.ads.video.player.VideoPlayer
import java.util.ServiceLoader
import java.util.TreeSet

/**
 * VideoPlayerProvider Interface
 *
 * Any third-party media player can be applied by implementing VideoPlayerProvider interface.
 */
interface VideoPlayerProvider : Comparable<VideoPlayerProvider> {

    val name: String

    val priority: Int

    /**
     * @param [context] [Context] instance
     * @return [VideoPlayer] instance
     */
    fun create(context: Context): VideoPlayer

    /**
     * @return [VideoCacheManager] if available.
     */
    fun getCacheManager(): VideoCacheManager?

    override fun compareTo(other: VideoPlayerProvider) = Companion.providerOrder.compare(this, other)

    companion object {

        // Two providers equal on both keys compare as 0, so the TreeSet keeps only whichever
        // loaded first. For example, of two external providers with priority 0, the second is
        // dropped.
        private val providerOrder =
            compareBy<VideoPlayerProvider> { it.packagePriority() }
                .thenBy { it.priority }

        private val _providers = queryProviders()

        // Throws NoSuchElementException when no provider was loaded.
        @JvmStatic
        val first: VideoPlayerProvider
            get() = _providers.first()

        @JvmStatic
        val providers: Set<VideoPlayerProvider>
            get() = _providers

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T : VideoPlayerProvider> getTypeOf(clx: Class<out T>): T? {
            // Returns the first provider in sort order that is an instance of clx, or null when
            // none matches.
            return providers.firstOrNull { clx.isInstance(it) } as T?
        }

        @VisibleForTesting
        internal fun queryProviders(): TreeSet<VideoPlayerProvider> {
            val loader = ServiceLoader.load(VideoPlayerProvider::class.java)
            // Providers that fail to load come through as null and are filtered out, so one broken
            // entry does not stop the rest from loading.
            return FailSafeIterator(loader.iterator()).asSequence().filterNotNull()
                .toCollection(TreeSet())
        }
    }
}
