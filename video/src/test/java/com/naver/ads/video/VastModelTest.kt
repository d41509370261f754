/*
 * Parses the inline test VAST from strings and checks the model built from it. It covers media
 * choice under pre-optimization, AdChoices, icons, verifications, extensions, the TimeUtils
 * conversions and companion rendering modes. parse runs parseAsync on a pool thread and waits up
 * to 10 s, because the same call made on the main thread fails, as the first test shows. base only
 * builds the URLs that the documents contain and the assertions compare.
 */
package com.naver.ads.video

import android.os.Looper
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.IconDisplayInfo
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.SelectedAd
import com.naver.ads.video.vast.VastParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VastModelTest {
    private val base = "http://127.0.0.1:1"
    /**
     * The request carries an empty XmlSource of its own. parse passes the real XML as a separate
     * source, so only the request's other settings take part.
     */
    private val options = VideoAdsRequest(VastRequestSource.XmlSource(""))

    private fun parse(xml: String, preOptimization: VideoAdsOptimizationOptions? = null) = CompletableFuture.supplyAsync {
        VastParser.create(preOptimization).parseAsync(VastRequestSource.XmlSource(xml), options)
    }.get(10, TimeUnit.SECONDS)

    @Test
    fun preOptimizationSelectsMediaByMimeTypeAndBitrate() {
        // The single resolved ad is cast to SelectedAd, which exposes the bitrate and width of the
        // chosen linear media file.
        fun selected(options: VastParser.PreOptimizationOptions) = (parse(Vasts.inline(base), options).resolvedAds.single() as SelectedAd)

        // With no limits, the 3000 kbps, 1280-wide mp4 is chosen: the highest bitrate among the
        // mp4 files.
        val unlimited = selected(VastParser.PreOptimizationOptions())
        assertTrue(unlimited.isLinear)
        assertEquals(3000 to 1280, unlimited.linearBitrate to unlimited.linearWidth)

        // A 1000 kbps cap rules out the 3000 and 1500 files, which leaves 500.
        val capped = selected(VastParser.PreOptimizationOptions(maxBitrateKbps = 1000))
        assertEquals(500, capped.linearBitrate)

        // When only webm is allowed, the three files that carry mediaType stay and the x-flv file
        // drops out. They come back as 3000, 1500, 500, highest bitrate first, even though the
        // document lists 500 before 1500.
        val flv = parse(Vasts.inline(base, mediaType = "video/webm"), VastParser.PreOptimizationOptions(mimeTypes = listOf(VideoAdMimeType.VIDEO_WEBM)))
        val linear = flv.resolvedAds.single().creatives.filterIsInstance<ResolvedLinear>().single()
        assertEquals(listOf(3000, 1500, 500), linear.mediaFiles.map { it.bitrate })

        // Parsing waits on the network, so the main thread may not do it.
        assertTrue(runCatching { VastParser.create().parseAsync(VastRequestSource.XmlSource(Vasts.inline(base)), options) }.isFailure)
        // The call that failed above was made on the test thread, which is the main looper's
        // thread.
        assertEquals(Looper.getMainLooper(), Looper.myLooper())
    }

    @Test
    fun adChoicesIconsVerificationsAndTimesAreReadFromTheAd() {
        val ad = parse(Vasts.inline(base)).resolvedAds.single()
        // The AdChoices click-through and click tracking come from the linear creative's icon
        // whose program is AdChoices.
        assertEquals("https://privacy.example", ad.adChoices?.clickThrough)
        assertEquals(listOf("$base/iconclick"), ad.adChoices?.clickTrackings)
        assertEquals("omid", ad.adVerifications.single().javaScriptResource?.apiFramework)
        assertEquals(1, ad.extensions.size)
        // The single Extension has type test and holds no verification content, so toVerifications
        // is empty.
        assertTrue(ad.extensions.single().toVerifications().isEmpty())

        val icon = ad.creatives.filterIsInstance<ResolvedLinear>().single().icons.single()
        assertEquals(listOf("$base/iconview"), icon.impressionUrlTemplates)
        // Passing "other" as the second argument gives no display info for this icon, while null
        // there gives one.
        assertNull(IconDisplayInfo.of(icon, "other", null))
        val noJson = IconDisplayInfo.of(icon, null, "image/png")!!
        assertNull(noJson.resourceCode)
        // Without a resource code the icon is not visible, even at 2 000 ms, which is inside its
        // time window.
        assertFalse(noJson.canVisible(2_000))

        // JSON placed where the image URL was becomes the icon's StaticResource content, and it
        // yields a staticResourceCode.
        val withJson = parse(Vasts.inline(base).replace("$base/adchoices.png", "{\"code\":\"NDA.MESSAGE.KEYWORD_AD\",\"value\":\"Ad\"}"))
            .resolvedAds.single().creatives.filterIsInstance<ResolvedLinear>().single().icons.single()
        val info = IconDisplayInfo.of(withJson, null, null)!!
        assertEquals(IconDisplayInfo.IconStaticResource.NDA_KEYWORD_AD, info.staticResourceCode)
        // The icon has offset 00:00:01 and duration 00:00:05, so it may show from 1 000 through 6
        // 000 ms with both ends included. That is why 500 and 6 001 are false.
        assertEquals(listOf(false, true, true, false), listOf(500L, 1_000L, 6_000L, 6_001L).map(info::canVisible))

        // 01:02:03.500 gives 3 600 000 + 120 000 + 3 000 + 500 = 3 723 500 ms. A percent offset is
        // taken of the given duration: 25 % of 10 000 is 2 500. Converting back to a string drops
        // the milliseconds.
        assertEquals(3_723_500L, TimeUtils.convertDurationStringToMillis("01:02:03.500"))
        assertEquals(2_500L, TimeUtils.convertOffsetStringToMillis("25%", 10_000))
        assertEquals(4_000L, TimeUtils.convertOffsetStringToMillis("00:00:04", 10_000))
        assertEquals("01:02:03", TimeUtils.convertMillisToString(3_723_500L))
    }

    @Test
    fun aCompanionKeepsTheRenderingModeThatVastWrites() {
        // modeOf inserts the attribute into the Companion start tag. The empty string leaves the
        // tag without renderingMode, which reads as DEFAULT.
        fun modeOf(attribute: String) = parse(Vasts.inline(base).replace("<Companion ", "<Companion $attribute "))
            .resolvedAds.single().creatives.filterIsInstance<ResolvedCompanion>().single().renderingMode
        assertEquals(ResolvedCompanion.RenderingMode.END_CARD, modeOf("renderingMode=\"end-card\""))
        assertEquals(ResolvedCompanion.RenderingMode.DEFAULT, modeOf(""))
    }
}
