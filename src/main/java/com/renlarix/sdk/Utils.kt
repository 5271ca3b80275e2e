package com.renlarix.sdk

import android.os.Handler
import android.os.Looper

object Utils {
    /**
     * A Handler on the main looper, so posted tasks run on the main thread.
     */
    @JvmStatic
    fun getHandler(): Handler = Handler(Looper.getMainLooper())
}
