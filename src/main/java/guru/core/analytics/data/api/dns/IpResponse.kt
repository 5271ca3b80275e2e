/*
 * Holds the JSON "Answer" array. It is null when the response omits it, and lookups treat that as
 * a failure.
 */
package guru.core.analytics.data.api.dns

import com.google.gson.annotations.SerializedName

internal data class IpResponse(
    @SerializedName("Answer") val answer: List<Answer>? = null
)
