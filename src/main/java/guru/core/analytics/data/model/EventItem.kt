package guru.core.analytics.data.model

import androidx.annotation.Keep

import i4.c_2

/**
 * Kept so the field names that serialization reads survive shrinking; each field's wire name comes
 * from its c_2 annotation, and every field but the event name defaults to null.
 */
@Keep
data class EventItem(
    @c_2("event_name") val eventName: String,
    @c_2("item_category") val itemCategory: String? = null,
    @c_2("item_name") val itemName: String? = null,
    @c_2("value") val value: Number? = null,
    @c_2("params") val params: Map<String, Any?>? = null
)
