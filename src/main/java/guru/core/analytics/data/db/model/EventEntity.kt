package guru.core.analytics.data.db.model

/**
 * One stored event row: name, event JSON, time in epoch millis, priority and upload state.
 */
data class EventEntity(
    val event: String,
    val json: String,
    val at: Long,
    @EventPriority val priority: Int = EventPriority.DEFAULT,
    val state: Int = STATE_DEFAULT,
    val id: Long = 0L
) {
    /**
     * id 0 marks an entity that has not been inserted yet; addEvent ignores both id and state.
     */
    companion object {
        const val STATE_DEFAULT = 0
        const val STATE_UPLOADING = 1
    }
}
