/*
 * Keeps named SystemClock.elapsedRealtime() stamps in one process-wide map. PREDICTED_LAUNCHED is
 * seeded 2000 ms before the object is first used, and any anchor never recorded reads as the
 * current time.
 */
package guru.core.analytics.impl

import android.os.SystemClock

data object AnchorAt {

    const val SDK_INIT = "SDK_INIT"
    const val SDK_INIT_COMPLETED = "SDK_INIT_COMPLETED"
    const val SESSION_START = "SESSION_START"

    private const val PREDICTED_LAUNCHED = "PREDICTED_LAUNCHED"

    private val anchorAtMap = mutableMapOf<String, Long>().apply {
        val defaultAt = SystemClock.elapsedRealtime()
        put(PREDICTED_LAUNCHED, defaultAt - 2000)
    }

    /**
     * For example, begin recorded at 1000 with end missing and now at 1500 gives 500. When both
     * are missing the result is 0.
     */
    fun diffAt(begin: String, end: String): Long {
        val currentAt = SystemClock.elapsedRealtime()
        return (anchorAtMap[end] ?: currentAt) - (anchorAtMap[begin] ?: currentAt)
    }

    fun elapsedAt(name: String): Long {
        val currentAt = SystemClock.elapsedRealtime()
        return currentAt - (anchorAtMap[name] ?: currentAt)
    }

    fun recordAt(name: String) {
        anchorAtMap[name] = SystemClock.elapsedRealtime()
    }
}
