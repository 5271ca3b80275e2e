package guru.core.analytics.data.model

import androidx.annotation.Keep

import i4.c_2

/**
 * Kept for serialization; unlike the other read-only fields, serverIp stays mutable after the
 * snapshot is taken.
 */
@Keep
data class GuruAnalyticsAuditSnapshot(
    @c_2("initialized") val initialized: Boolean = false,
    @c_2("engineInitialized") val engineInitialized: Boolean = false,
    @c_2("useCronet") val useCronet: Boolean = false,
    @c_2("eventDispatcherStarted") val eventDispatcherStarted: Boolean = false,
    @c_2("fgHelperInitialized") val fgHelperInitialized: Boolean = false,
    @c_2("connectionState") val connectionState: Boolean = false,
    @c_2("total") val total: Int = 0,
    @c_2("deleted") val deleted: Int = 0,
    @c_2("uploaded") val uploaded: Int = 0,
    @c_2("sessionUploaded") val sessionUploaded: Int = 0,
    @c_2("sessionDeleted") val sessionDeleted: Int = 0,
    @c_2("sessionTotal") val sessionTotal: Int = 0,
    @c_2("uploadReady") val uploadReady: Boolean = false,
    @c_2("dnsMode") val dnsMode: Int = 0,
    @c_2("serverIp") var serverIp: String = ""
)
