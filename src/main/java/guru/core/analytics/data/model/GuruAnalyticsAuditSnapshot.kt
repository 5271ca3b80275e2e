/*
 * Carries one copy of the audit state as a serializable value, with each JSON key set by
 * SerializedName to the same text as its property name.
 */
package guru.core.analytics.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Kept so shrinking does not rename the fields that serialization reads; every property has a
 * default, and serverIp alone is a var, so it can be reassigned after construction.
 */
@Keep
data class GuruAnalyticsAuditSnapshot(
    @SerializedName("initialized") val initialized: Boolean = false,
    @SerializedName("engineInitialized") val engineInitialized: Boolean = false,
    @SerializedName("useCronet") val useCronet: Boolean = false,
    @SerializedName("eventDispatcherStarted") val eventDispatcherStarted: Boolean = false,
    @SerializedName("fgHelperInitialized") val fgHelperInitialized: Boolean = false,
    @SerializedName("connectionState") val connectionState: Boolean = false,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("deleted") val deleted: Int = 0,
    @SerializedName("uploaded") val uploaded: Int = 0,
    @SerializedName("sessionUploaded") val sessionUploaded: Int = 0,
    @SerializedName("sessionDeleted") val sessionDeleted: Int = 0,
    @SerializedName("sessionTotal") val sessionTotal: Int = 0,
    @SerializedName("uploadReady") val uploadReady: Boolean = false,
    @SerializedName("dnsMode") val dnsMode: Int = 0,
    @SerializedName("serverIp") var serverIp: String = ""
)
