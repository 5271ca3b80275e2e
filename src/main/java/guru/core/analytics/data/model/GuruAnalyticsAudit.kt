/*
 * Holds process-wide analytics status flags, upload counters and server details as mutable fields
 * of one singleton, and copies them into a snapshot value on request.
 */
package guru.core.analytics.data.model

object GuruAnalyticsAudit {
    var initialized: Boolean = false
    var engineInitialized: Boolean = false
    var enabledCronet: Boolean = false
    var useCronet: Boolean = false
    var eventDispatcherStarted: Boolean = false
    var fgHelperInitialized: Boolean = false
    var networkAvailable: Boolean = false
    /**
     * Counters start at zero, and nothing in this object changes them itself.
     */
    var total: Int = 0
    var deleted: Int = 0
    var uploaded: Int = 0
    var sessionUploaded: Int = 0
    var sessionDeleted: Int = 0
    var sessionTotal: Int = 0
    var uploadReady: Boolean = false
    var dnsMode: Int = 0
    var serverIp: String = ""

    /**
     * Reads every field except enabledCronet at call time, so later writes here leave a returned
     * snapshot unchanged; networkAvailable is reported under the name connectionState.
     */
    fun snapshot(): GuruAnalyticsAuditSnapshot {
        return GuruAnalyticsAuditSnapshot(
            initialized = initialized,
            engineInitialized = engineInitialized,
            useCronet = useCronet,
            eventDispatcherStarted = eventDispatcherStarted,
            fgHelperInitialized = fgHelperInitialized,
            connectionState = networkAvailable,
            total = total,
            deleted = deleted,
            uploaded = uploaded,
            sessionUploaded = sessionUploaded,
            sessionDeleted = sessionDeleted,
            sessionTotal = sessionTotal,
            uploadReady = uploadReady,
            dnsMode = dnsMode,
            serverIp = serverIp
        )
    }
}
