/*
 * Launches click-through URLs as ACTION_VIEW intents that carry a service-code extra. It returns
 * true at the first URL that starts an activity, and false when all of them throw or the list is
 * empty.
 */
package com.naver.ads.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.naver.ads.NasLogger

class DefaultClickHandler : ClickHandler {

    override fun handleClick(context: Context, vararg clickThroughs: String): Boolean {
        clickThroughs.forEach { clickThrough ->
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough))
                intent.putExtra(SERVICE_CODE_KEY, SERVICE_CODE_VALUE)
                // This flag is needed because the context may not be an Activity, and starting an
                // activity from a non-Activity context without a new task throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                return true
            } catch (exception: Exception) {
                NasLogger.w(logTag, exception.message)
            }
        }

        return false
    }

    companion object {

        private val logTag = DefaultClickHandler::class.java.simpleName

        private const val SERVICE_CODE_KEY = "serviceCode"
        private const val SERVICE_CODE_VALUE = "nas"
    }
}
