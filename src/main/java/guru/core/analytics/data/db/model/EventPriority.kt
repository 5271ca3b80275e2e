package guru.core.analytics.data.db.model

import androidx.annotation.IntDef

/**
 * Upload order of a stored event: lower values are loaded first, and EMERGENCE forces an upload.
 */
@IntDef(EventPriority.EMERGENCE, EventPriority.HIGH, EventPriority.DEFAULT)
@Retention(AnnotationRetention.SOURCE)
annotation class EventPriority {
    /**
     * These values are sort keys for ORDER BY priority: 0 loads before 5, and 5 loads before 10.
     */
    companion object {
        const val EMERGENCE = 0
        const val HIGH = 5
        const val DEFAULT = 10
    }
}
