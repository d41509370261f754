/*
 * A single-method interface, so a lambda from Context to String is enough.
 */
package com.naver.ads.util

import android.content.Context

/**
 * Makes the User-Agent the SDK sends; an app's NasInitializer may give its own.
 */
fun interface UserAgentFactory {
    fun create(context: Context): String
}
