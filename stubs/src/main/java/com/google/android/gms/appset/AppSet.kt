/*
 * Stand-in for Google Play services' App Set id client (see StandInPreferences).
 */
package com.google.android.gms.appset

import android.content.Context
import com.google.android.gms.StandInPreferences
import com.google.android.gms.tasks.Task

class AppSetIdInfo(val id: String, val scope: Int) {
    companion object {
        const val SCOPE_APP = 1
    }
}

class AppSetIdClient internal constructor(private val context: Context) {
    val appSetIdInfo: Task<AppSetIdInfo>
        get() = Task { AppSetIdInfo(StandInPreferences.id(context, "app_set_id"), AppSetIdInfo.SCOPE_APP) }
}

object AppSet {
    @JvmStatic
    fun getClient(context: Context): AppSetIdClient = AppSetIdClient(context.applicationContext)
}
