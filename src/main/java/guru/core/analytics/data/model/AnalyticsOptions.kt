/*
 * Holds an Int priority, marked with @EventPriority, which defaults to EventPriority.DEFAULT.
 */
package guru.core.analytics.data.model

import guru.core.analytics.data.db.model.EventPriority

data class AnalyticsOptions(
    @EventPriority val priority: Int = EventPriority.DEFAULT,
)
