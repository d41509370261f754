/*
 * Follows the fixture's wrapper to its inline ad and checks the merged result. Impressions, error
 * URLs, start trackers and click trackers come from both documents. Parts that only the InLine
 * has, such as duration, skip offset, verifications and AdChoices, are kept. The inline URL is
 * then parsed twice with caching on, and the second parse must come from disk without a request.
 * An empty VAST is parsed twice and must be fetched both times. Finally the resolved VAST must
 * survive a Parcel round trip unchanged.
 */
package com.naver.ads.video

import android.net.Uri
import android.os.Looper
import android.os.Parcel
import com.naver.ads.TestInitializer
import com.naver.ads.TestServer
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.ResolvedVast
import com.naver.ads.video.vast.VastParser
import com.naver.ads.video.vast.VastParserListener
import com.naver.ads.video.vast.raw.Extension
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VastParserTest : VastServerFixture() {
    @Test
    fun wrappersAreFollowedAndMergedIntoTheInLineParsedAsyncAndFromTheDiskCache() {
        TestInitializer.startSdk()
        val context = RuntimeEnvironment.getApplication()
        // ShadowStatFs reports 100 000 blocks for the cache directory, 50 000 of them free and
        // available, so space checks on it find room.
        ShadowStatFs.registerStats(File(context.cacheDir, "gfp_vast_cache"), 100_000, 50_000, 50_000)
        val outcome = Outcome()
        VastParser.create().parse(VastRequestSource.UriSource(Uri.parse(server.url("/wrapper.xml"))), request("/wrapper.xml"), outcome)
        val vast = outcome.await() as ResolvedVast
        val ad = vast.resolvedAds.single()
        // The sort puts the ad's own impression first and the wrapper's second, whatever order the
        // merge produced.
        assertEquals(listOf("$base/impression?ad=ad-1&ua=[DEVICEUA]", "$base/wrapper-impression"), ad.impressionUrlTemplates.sorted().reversed().sortedBy { it.contains("wrapper") })
        assertTrue(ad.errorUrlTemplates.containsAll(listOf("$base/error?code=[ERRORCODE]", "$base/wrapper-error?code=[ERRORCODE]")))
        val linear = ad.creatives.filterIsInstance<ResolvedLinear>().single()
        assertTrue(linear.trackingEvents.map { it.url }.containsAll(listOf("$base/start?ad=ad-1", "$base/wrapper-start")))
        // Click trackers keep a fixed order: the inline's comes first, then the wrapper's.
        assertEquals(listOf("$base/click", "$base/wrapper-click"), linear.clickTrackingUrlTemplates)
        // The InLine's Duration 00:00:10.000 is 10 000 ms, and its skipoffset 00:00:02 is 2 000
        // ms.
        assertEquals(10_000L, linear.duration)
        assertEquals(2_000L, linear.skipOffset)
        assertEquals("vendor.example", ad.adVerifications.single().vendor)
        // The wrapper has no ViewableImpression, so the inline's is kept.
        assertEquals(listOf("$base/viewable"), ad.viewableImpression?.viewable)
        assertEquals("https://privacy.example", ad.adChoices?.clickThrough)
        // Exactly two requests: the wrapper first, then the inline it points to.
        assertEquals(listOf("/wrapper.xml", "/inline.xml"), List(2) { server.take().pathAndQuery })

        // The same source again, through the disk cache: nothing is fetched.
        val cached = Outcome()
        val parser = VastParser.create()
        parser.parse(VastRequestSource.UriSource(Uri.parse(server.url("/inline.xml"))), request("/inline.xml"), cached, true)
        cached.await()
        // Consumes the one request the first cached parse made, so isIdle below shows whether the
        // second parse fetched.
        server.take()
        // The pause lets the first result be stored before the same parser is asked for the same
        // source again.
        Thread.sleep(300)
        val again = Outcome()
        parser.parse(VastRequestSource.UriSource(Uri.parse(server.url("/inline.xml"))), request("/inline.xml"), again, true)
        assertEquals("ad-1", (again.await() as ResolvedVast).resolvedAds.single().id)
        // An idle server means the second parse made no request.
        assertTrue(server.isIdle())

        // A VAST without ads is reported again each time, not kept.
        repeat(2) {
            val empty = Outcome()
            parser.parse(VastRequestSource.UriSource(Uri.parse(server.url("/empty.xml"))), request("/empty.xml"), empty, true)
            assertEquals(VideoAdErrorCode.VAST_EMPTY_RESPONSE, (empty.await() as VideoAdLoadError).errorCode)
            // Each round removes its own request. The second round finding one proves the empty
            // result was fetched again.
            assertEquals("/empty.xml", server.take().pathAndQuery)
            // The empty result follows the error to the main thread, and is written from there.
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(300)
        }

        // A resolved ad survives a parcel.
        val parcel = Parcel.obtain()
        // The parcel is rewound to position 0 before reading, and the read copy must equal the
        // original.
        parcel.writeParcelable(vast, 0)
        parcel.setDataPosition(0)
        assertEquals(vast, parcel.readParcelable(ResolvedVast::class.java.classLoader, ResolvedVast::class.java))
    }
}
