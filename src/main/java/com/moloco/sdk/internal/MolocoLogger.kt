package com.moloco.sdk.internal

import android.util.Log

/**
 * Logs SDK messages to logcat under the given tag.
 */
internal object MolocoLogger {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun error(tag: String, message: String, exception: Throwable? = null) {
        Log.e(tag, message, exception)
    }
}
