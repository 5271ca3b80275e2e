/*
 * Builds the upload body by parsing each stored JSON string back into a tree, so events are
 * embedded as objects, not escaped strings.
 */
package guru.core.analytics.utils

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import guru.core.analytics.data.db.model.EventEntity

object ApiParamUtils {
    /**
     * Upload body: {"events": [event JSON, ...]} in the given order.
     */
    fun generateApiParam(events: List<EventEntity>): String {
        val array = JsonArray()
        events.forEach { array.add(JsonParser.parseString(it.json)) }
        val body = JsonObject()
        body.add("events", array)
        return GsonUtil.gson.toJson(body)
    }
}
