/*
 * Builds the JavaScript call that passes the MRAID environment to the page, reading the advertiser
 * ID and limit-ad-tracking flag from the cached advertising properties on each invocation.
 */
package com.naver.ads.internal.webview

import com.naver.ads.Nas

internal object MraidEnvScript : () -> String {

    override fun invoke(): String {
        val cachedAdvertisingProperties = Nas.cachedAdvertisingProperties
        // A missing advertiser ID falls back to an empty string.
        val advertiserId = cachedAdvertisingProperties.advertiserId ?: ""
        val limitAdTracking = cachedAdvertisingProperties.isLimitAdTracking
        return "setMRAIDEnv({'version':'3.0','sdk':'NaverAdsServices','sdkVersion':'1.17.0','ifa':'$advertiserId','limitAdTracking':$limitAdTracking,'coppa':false})"
    }
}
