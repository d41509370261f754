/*
 * The platform creates content providers before Application.onCreate runs, so onCreate here hands
 * the application context to SdkContextHolder early. The query and change methods answer with null
 * or zero.
 */
package com.naver.ads

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.naver.ads.internal.SdkContextHolder

/**
 * Starts the SDK in the app's process before any of its activities. The app names its
 * NasInitializer classes in this provider's meta-data; it serves no data.
 */
class NasInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // Only the application context is stored, never the provider's own, and checkNotNull
        // throws if no context is attached.
        SdkContextHolder.initialize(checkNotNull(context).applicationContext)
        // Returning true reports that the provider loaded.
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
