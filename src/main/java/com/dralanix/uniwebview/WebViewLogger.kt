package com.dralanix.uniwebview

import android.util.Log

enum class LogLevel(val priority: Int) {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    CRITICAL(Log.ERROR)
}

object WebViewLogger {
    fun log(level: LogLevel, message: String) {
        Log.println(level.priority, "UniWebView", message)
    }
}
