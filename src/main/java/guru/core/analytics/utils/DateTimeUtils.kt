package guru.core.analytics.utils

/**
 * Uses the wall clock, so event times jump if the device clock is changed.
 */
object DateTimeUtils {
    /**
     * Event time in epoch milliseconds.
     */
    fun eventAt(): Long = System.currentTimeMillis()
}
