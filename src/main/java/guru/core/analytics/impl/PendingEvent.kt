/*
 * Pairs an event with its options, stamped at creation with the boot-relative elapsedRealtime
 * clock.
 */
package guru.core.analytics.impl

import android.os.SystemClock
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.EventItem

internal class PendingEvent(val item: EventItem, val options: AnalyticsOptions) {
    val at: Long

    init {
        at = SystemClock.elapsedRealtime()
    }
}
