/*
 * Checks how NasFlag and IdentifierStore look a key up in manifest meta-data, the
 * "com.naver.ads.flags" preferences and added extras, limited by a source mask, and when a found
 * value is written back to preferences. The second test checks that NasConsentFlags reads consent
 * keys from the app's default preferences file on every call. It also covers how the cached
 * child-directed and under-age tags affect isChildDirected and isLimitedAdIdTracking.
 */
package com.naver.ads.persistence

import android.content.Context
import android.os.Bundle
import com.naver.ads.internal.IdentifierStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlagsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun flagsReadMetadataPreferencesAndExtrasInOrderAndStoreAsTheirMasksSay() {
        // The Robolectric shadow sets manifest meta-data before IdentifierStore is initialized.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData =
            Bundle().apply {
                putBoolean("com.naver.ads.ALLOW_TO_COLLECT_LOCATION", false)
                putString("meta.key", "from-metadata")
            }
        val preferences = context.getSharedPreferences("com.naver.ads.flags", Context.MODE_PRIVATE)
        preferences.edit().putString("pref.key", "from-preferences").putInt("int.key", 4).commit()
        // Reading a flag before initialize is expected to throw IllegalStateException.
        assertTrue(runCatching { IdentifierStore.userIdFlag.value }.exceptionOrNull() is IllegalStateException)

        IdentifierStore.initialize(context)
        // "pref.key" now exists both in preferences and in extras, so the mask alone decides which
        // value wins.
        IdentifierStore.addExtras(Bundle().apply { putString("pref.key", "from-extras"); putString("extra.key", "from-extras") })

        // The user id is made once, stored, and kept.
        val userId = IdentifierStore.userIdFlag.value
        assertEquals(userId, preferences.getString("com.naver.ads.NAS_USER_ID", null))
        assertEquals(userId, IdentifierStore.userIdFlag.value)
        assertFalse(IdentifierStore.allowCollectLocationFlag.value)

        // In these cases 1, 2 and 4 select meta-data, preferences and extras. With mask 2 or 4,
        // the key found in both preferences and extras gives the preferences value, and mask 4
        // alone gives the extras value.
        assertEquals("from-metadata", NasFlag.of("meta.key", "default", 1 or 2 or 4, -1).value)
        assertEquals("from-preferences", NasFlag.of("pref.key", "default", 2 or 4, -1).value)
        assertEquals("from-extras", NasFlag.of("pref.key", "default", 4, -1).value)
        // A value stored with putInt comes back as an Int when the default is an Int.
        assertEquals(4, NasFlag.of("int.key", 0, 2, -1).value)

        // 2 stores a found value when none is stored; 3 whenever it changes; -1 never.
        assertEquals("from-extras", NasFlag.of("extra.key", "default", 4, 2).value)
        // Mode 2 found no stored "extra.key", so it wrote the extras value.
        assertEquals("from-extras", preferences.getString("extra.key", null))
        assertEquals("from-metadata", NasFlag.of("meta.key", "default", 1, 3).value)
        assertEquals("from-metadata", preferences.getString("meta.key", null))
        // No source has the key, so the default is returned, and mode -1 stores nothing.
        assertEquals("default", NasFlag.of("absent.key", "default", 1, -1).value)
        assertFalse(preferences.contains("absent.key"))
        // A Long default is expected to fail as soon as the flag is made.
        assertTrue(runCatching { NasFlag.of("long.key", 1L, 1, 1) }.isFailure)
    }

    @Test
    fun consentFlagsReadTheKeysAConsentToolWrote() {
        // "<package>_preferences" is the name of the app's default SharedPreferences file.
        val cmp = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        cmp.edit().putInt("IABTCF_gdprApplies", 0).putString("IABTCF_TCString", "tc").putString("IABUSPrivacy_String", "1YNN")
            .putString("IABGPP_HDR_GppString", "gpp").putString("IABGPP_GppSID", "2_6").commit()
        NasConsentFlags.initialize(context)

        assertEquals(0, NasConsentFlags.getTcfGdprApply())
        // With gdprApplies 0, the stored TC string reads as null.
        assertNull(NasConsentFlags.getTcfTcString())
        assertEquals("1YNN", NasConsentFlags.getUsPrivacyString())
        assertEquals("gpp", NasConsentFlags.getGppString())
        // The test expects false for "2_6" and true for "2_x_8", which is written below.
        assertFalse(NasConsentFlags.hasUsPrivacySid())
        // Values are read fresh each time, so edits made after initialize show on the next call.
        cmp.edit().putInt("IABTCF_gdprApplies", 1).putString("IABGPP_GppSID", "2_x_8").commit()
        assertEquals("tc", NasConsentFlags.getTcfTcString())
        assertTrue(NasConsentFlags.hasUsPrivacySid())

        assertNull(NasConsentFlags.getCachedTagForChildDirectedTreatment())
        assertFalse(NasConsentFlags.isChildDirected())
        // The under-age tag alone makes both checks true.
        NasConsentFlags.setCachedTagForUnderAgeOfConsent(true)
        assertTrue(NasConsentFlags.isChildDirected())
        assertTrue(NasConsentFlags.isLimitedAdIdTracking())
        NasConsentFlags.setCachedTagForUnderAgeOfConsent(null)
        assertNull(NasConsentFlags.getCachedTagForUnderAgeOfConsent())
        // With the under-age tag cleared, the limited-tracking tag on its own still makes
        // isLimitedAdIdTracking true.
        NasConsentFlags.setCachedLimitedIdTracking(true)
        assertTrue(NasConsentFlags.isLimitedAdIdTracking())
    }
}
