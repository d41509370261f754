/*
 * Defines the uppercase placeholder names that ad request and tracking URLs can carry, plus a
 * sentinel value for unset fields. Each name is a compile-time constant, so callers can refer to
 * one directly. The keys property exposes the same names as a single read-only list. Code that
 * needs to scan for or replace every known placeholder can iterate that list instead of naming
 * each constant.
 */
package com.naver.ads.internal.video

internal object AdRequestKeys {
    const val AD_CATEGORIES = "ADCATEGORIES"
    const val AD_COUNT = "ADCOUNT"

    const val AD_PLAYHEAD = "ADPLAYHEAD"

    const val AD_SERVING_ID = "ADSERVINGID"

    const val AD_TYPE = "ADTYPE"

    const val API_FRAMEWORKS = "APIFRAMEWORKS"

    const val APP_BUNDLE = "APPBUNDLE"

    const val ASSET_URI = "ASSETURI"

    const val BLOCKED_AD_CATEGORIES = "BLOCKEDADCATEGORIES"

    const val BREAK_MAX_AD_LENGTH = "BREAKMAXADLENGTH"

    const val BREAK_MAX_ADS = "BREAKMAXADS"

    const val BREAK_MAX_DURATION = "BREAKMAXDURATION"

    const val BREAK_MIN_AD_LENGTH = "BREAKMINADLENGTH"

    const val BREAK_MIN_DURATION = "BREAKMINDURATION"

    const val BREAK_POSITION = "BREAKPOSITION"

    const val CACHE_BUSTING = "CACHEBUSTING"

    const val CLICK_POS = "CLICKPOS"

    const val CLICK_TYPE = "CLICKTYPE"

    const val CLIENT_UA = "CLIENTUA"

    const val CONTENT_ID = "CONTENTID"

    const val CONTENT_PLAYHEAD = "CONTENTPLAYHEAD"

    const val CONTENT_URI = "CONTENTURI"

    const val DEVICE_IP = "DEVICEIP"

    const val DEVICE_UA = "DEVICEUA"

    const val DOMAIN = "DOMAIN"

    const val EXTENSIONS = "EXTENSIONS"

    const val GDPR_CONSENT = "GDPRCONSENT"

    const val IFA = "IFA"

    const val IFA_TYPE = "IFATYPE"

    const val INVENTORY_STATE = "INVENTORYSTATE"

    const val LAT_LONG = "LATLONG"

    const val LIMIT_AD_TRACKING = "LIMITADTRACKING"

    const val MEDIA_MIME = "MEDIAMIME"

    const val MEDIA_PLAYHEAD = "MEDIAPLAYHEAD"

    const val OMID_PARTNER = "OMIDPARTNER"

    const val PAGE_URL = "PAGEURL"

    const val PLACEMENT_TYPE = "PLACEMENTTYPE"

    const val PLAYER_CAPABILITIES = "PLAYERCAPABILITIES"

    const val PLAYER_SIZE = "PLAYERSIZE"

    const val PLAYER_STATE = "PLAYERSTATE"

    const val POD_SEQUENCE = "PODSEQUENCE"

    /**
     * RANDOM and random are both listed as separate keys, because an exact string comparison would
     * otherwise match only one casing of that placeholder.
     */
    const val RANDOM_UPPER = "RANDOM"

    const val RANDOM_LOWER = "random"

    const val REGULATIONS = "REGULATIONS"

    const val SERVER_SIDE = "SERVERSIDE"

    const val SERVER_UA = "SERVERUA"

    const val TIMESTAMP = "TIMESTAMP"

    const val TRANSACTION_ID = "TRANSACTIONID"

    const val UNIVERSAL_AD_ID = "UNIVERSALADID"

    const val VAST_VERSIONS = "VASTVERSIONS"

    const val VERIFICATION_VENDORS = "VERIFICATIONVENDORS"

    const val REASON = "REASON"

    const val ERROR_CODE = "ERRORCODE"

    /**
     * NOT_SET is a value, not a placeholder name, so it is left out of KEYS. Iterating keys never
     * yields "-1".
     */
    const val NOT_SET = "-1"

    /**
     * Every access returns the one list built in KEYS, not a fresh copy. The List type offers
     * callers no way to add or remove entries.
     */
    val keys: List<String>
        get() = KEYS

    /**
     * A constant declared above reaches keys only if it is also listed here. Adding a new
     * placeholder therefore takes both steps. The entries follow the declaration order, with
     * REASON and ERROR_CODE last.
     */
    private val KEYS = listOf(
        AD_CATEGORIES,
        AD_COUNT,
        AD_PLAYHEAD,
        AD_SERVING_ID,
        AD_TYPE,
        API_FRAMEWORKS,
        APP_BUNDLE,
        ASSET_URI,
        BLOCKED_AD_CATEGORIES,
        BREAK_MAX_AD_LENGTH,
        BREAK_MAX_ADS,
        BREAK_MAX_DURATION,
        BREAK_MIN_AD_LENGTH,
        BREAK_MIN_DURATION,
        BREAK_POSITION,
        CACHE_BUSTING,
        CLICK_POS,
        CLICK_TYPE,
        CLIENT_UA,
        CONTENT_ID,
        CONTENT_PLAYHEAD,
        CONTENT_URI,
        DEVICE_IP,
        DEVICE_UA,
        DOMAIN,
        EXTENSIONS,
        GDPR_CONSENT,
        IFA,
        IFA_TYPE,
        INVENTORY_STATE,
        LAT_LONG,
        LIMIT_AD_TRACKING,
        MEDIA_MIME,
        MEDIA_PLAYHEAD,
        OMID_PARTNER,
        PAGE_URL,
        PLACEMENT_TYPE,
        PLAYER_CAPABILITIES,
        PLAYER_SIZE,
        PLAYER_STATE,
        POD_SEQUENCE,
        RANDOM_UPPER,
        RANDOM_LOWER,
        REGULATIONS,
        SERVER_SIDE,
        SERVER_UA,
        TIMESTAMP,
        TRANSACTION_ID,
        UNIVERSAL_AD_ID,
        VAST_VERSIONS,
        VERIFICATION_VENDORS,
        REASON,
        ERROR_CODE,
    )
}
