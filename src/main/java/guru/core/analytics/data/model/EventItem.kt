package guru.core.analytics.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Kept so the field names that serialization reads survive shrinking; each field's wire name comes
 * from its SerializedName annotation, and every field but the event name defaults to null.
 */
@Keep
data class EventItem(
    @SerializedName("event_name") val eventName: String,
    @SerializedName("item_category") val itemCategory: String? = null,
    @SerializedName("item_name") val itemName: String? = null,
    @SerializedName("value") val value: Number? = null,
    @SerializedName("params") val params: Map<String, Any?>? = null
)
