/*
 * Checks the MRAID environment script before and after the SDK has read the device's advertising
 * properties.
 */
package com.naver.ads.internal.webview

import android.content.Context
import com.naver.ads.Nas
import com.naver.ads.TestInitializer
import com.naver.ads.deferred.Deferrer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MraidEnvScriptTest {
    @Test
    fun givesThePageTheAdvertisingIdAndLimitAdTrackingOfNasCachedProperties() {
        // Before the SDK starts, the script carries default values for the advertising id and the
        // tracking flag.
        assertEquals(
            "setMRAIDEnv({'version':'3.0','sdk':'NaverAdsServices','sdkVersion':'1.17.0','ifa':'','limitAdTracking':false,'coppa':false})",
            MraidEnvScript(),
        )

        // Once the SDK has started in the app and read the device's advertising id.
        val context = RuntimeEnvironment.getApplication()
        // Seeds the stored advertising id and limit-tracking flag that the SDK reads when it
        // starts.
        context.getSharedPreferences("com.google.android.gms.stand_in", Context.MODE_PRIVATE).edit()
            .putString("advertising_id", "ifa-1").putBoolean("limit_ad_tracking", true).commit()
        TestInitializer.startSdk()
        // Waiting on the deferred properties makes the script see the values just read.
        Deferrer.await(Nas.advertisingProperties)

        assertEquals(
            "setMRAIDEnv({'version':'3.0','sdk':'NaverAdsServices','sdkVersion':'1.17.0','ifa':'ifa-1','limitAdTracking':true,'coppa':false})",
            MraidEnvScript(),
        )
    }
}
