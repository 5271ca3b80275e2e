/*
 * A Gson-mapped record whose JSON key TTL maps to ttl; a key that is absent stays null.
 */
package guru.core.analytics.data.api.dns

import com.google.gson.annotations.SerializedName

internal data class Answer (
    @SerializedName("name") val name: String? = null,
    @SerializedName("type") val type: Int? = null,
    @SerializedName("TTL") val ttl: Int? = null,
    @SerializedName("data") val data: String? = null,
)
