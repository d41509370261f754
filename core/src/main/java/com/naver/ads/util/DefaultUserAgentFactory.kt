/*
 * Returns the platform's default User-Agent. If WebSettings throws, it falls back to the
 * http.agent system property, and to an empty string when that property is unset.
 */
package com.naver.ads.util

import android.content.Context
import android.webkit.WebSettings

/**
 * The web view's default User-Agent, or the system's HTTP agent where no web view can be had. Every
 * instance makes the same string, so they are all equal and the made string is kept.
 */
class DefaultUserAgentFactory : UserAgentFactory {
    override fun create(context: Context): String =
        runCatching { WebSettings.getDefaultUserAgent(context) }.getOrNull()
            ?: System.getProperty("http.agent").orEmpty()

    /**
     * Any instance equals any other, and hashCode uses the class's hash so it agrees with this
     * class-wide equality.
     */
    override fun equals(other: Any?): Boolean = other is DefaultUserAgentFactory

    override fun hashCode(): Int = DefaultUserAgentFactory::class.hashCode()
}
