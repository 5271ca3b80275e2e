package guru.core.analytics.data.db.model

/**
 * Counts of logged, expired-and-deleted and uploaded events.
 */
data class EventStatistic(
    val all: Int = 0,
    val deleted: Int = 0,
    val uploaded: Int = 0
)
