/*
 * Opens private SharedPreferences files, falling back to one shared flags file when no name is
 * given.
 */
package com.naver.ads.internal

import android.content.Context
import android.content.SharedPreferences

internal object FlagPreferences {

    private const val defaultPreferenceName = "com.naver.ads.flags"

    @JvmStatic
    fun getFlagPreferences(context: Context): SharedPreferences {
        return getPreferences(context, defaultPreferenceName)
    }

    /**
     * Callers that leave out preferenceName get the same file as getFlagPreferences, opened in
     * MODE_PRIVATE.
     */
    @JvmStatic
    fun getPreferences(
        context: Context,
        preferenceName: String = defaultPreferenceName
    ): SharedPreferences {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }
}
