// Stand-in for the ad-instrumentation SDK's logger (com.safedk.android.utils.Logger): writes to the
// Android log.
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
