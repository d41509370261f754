/*
 * Registers, through the service entry AutoService generates, a VideoPlayerProvider named
 * DefaultPlayer with the largest Int priority. It builds a new DefaultVideoPlayer on each create
 * call and supplies no cache manager.
 */
package com.naver.ads.internal.video

import android.content.Context
import com.google.auto.service.AutoService
import com.naver.ads.video.player.VideoCacheManager
import com.naver.ads.video.player.VideoPlayer
import com.naver.ads.video.player.provider.VideoPlayerProvider

@AutoService(VideoPlayerProvider::class)
internal class DefaultVideoPlayerProvider : VideoPlayerProvider {

    override val name = "DefaultPlayer"

    override val priority = Int.MAX_VALUE

    override fun getCacheManager(): VideoCacheManager? = null

    override fun create(context: Context): VideoPlayer {
        return DefaultVideoPlayer(context)
    }
}
