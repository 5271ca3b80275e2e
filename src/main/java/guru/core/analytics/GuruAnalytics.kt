/*
 * Defines the public analytics facade and a builder that configures it. Each Builder setter writes
 * one field into a private AnalyticsInfo and returns the builder for chaining. build then copies
 * every field into initialize on the shared INSTANCE and returns that same instance. INSTANCE is
 * created lazily as a GuruAnalyticsImpl on first access, so configuration, logging, user
 * properties and uploads all go through one object per class loader. Calling build again runs
 * initialize again on that same object.
 */
package guru.core.analytics

import android.content.Context
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.model.AnalyticsInfo
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.impl.GuruAnalyticsImpl
import java.io.File

abstract class GuruAnalytics {
    /**
     * Protected, so outside code reaches it only through Builder.build. The defaults written here,
     * such as 7 expiry days or a start delay of 0, apply only to a caller that leaves the argument
     * out. Builder.build names every argument, so through the builder an unset field arrives as
     * whatever AnalyticsInfo holds.
     */
    protected abstract fun initialize(
        context: Context,
        batchLimit: Int? = null,
        uploadPeriodInSeconds: Long? = null,
        startUploadDelayInSecond: Long? = 0L,
        eventExpiredInDays: Int? = 7,
        debug: Boolean = false,
        persistableLog: Boolean = true,
        eventHandlerCallback: ((eventId: Int?, eventJson: String?) -> Unit)? = null,
        initPeriodicWork: Boolean = false,
        uploadEventBaseUrl: String? = null,
        fgEventPeriodInSeconds: Long? = null,
        xAppId: String? = null,
        xDeviceInfo: String? = null,
        mainProcess: String? = null,
        enableCronet: Boolean? = null,
        uploadIpAddress: List<String>? = null,
        @guru.core.analytics.data.api.dns.DnsMode dnsMode: Int? = null
    )

    companion object {
        // Kotlin's lazy uses synchronized initialization by default, so concurrent first reads
        // still construct one GuruAnalyticsImpl. It is built on first access, not when the class
        // loads.
        val INSTANCE: GuruAnalytics by lazy { GuruAnalyticsImpl() }
    }

    abstract fun isDebug(): Boolean

    abstract fun setDebug(debug: Boolean)

    abstract fun clearStatistic(context: Context)

    abstract val eventsStatics: EventStatistic

    abstract fun forceUpload(source: String = "unknown"): Boolean

    /**
     * Delivers the properties through the callback, whereas peakUserProperties below returns a map
     * directly.
     */
    abstract fun getUserProperties(callback: (response: Map<String, String>) -> Unit)

    abstract fun peakUserProperties(): Map<String, String>

    abstract fun removeUserProperty(key: String)

    abstract fun removeUserProperties(keys: Set<String>)

    abstract fun setAdId(adId: String)

    abstract fun setDeviceId(deviceId: String)

    abstract fun setFirebaseId(firebaseId: String)

    abstract fun setUid(uid: String)

    abstract fun setAdjustId(adjustId: String)

    abstract fun setEnableUpload(enable: Boolean)

    abstract fun removeEventHandler(handler: (eventId: Int?, eventJson: String?) -> Unit)

    abstract fun setScreen(screen: String)

    abstract fun setUserProperty(name: String, value: String)

    abstract fun addEventHandler(handler: (eventId: Int?, eventJson: String?) -> Unit)

    /**
     * Only name is required; options defaults to a new AnalyticsOptions for each call that leaves
     * it out.
     */
    abstract fun logEvent(
        name: String,
        category: String? = null,
        label: String? = null,
        value: Number? = null,
        params: Map<String, Any?>? = null,
        options: AnalyticsOptions = AnalyticsOptions()
    )

    abstract fun snapshotAnalyticsAudit(): String

    abstract fun setUploadEventBaseUrl(context: Context, url: String)

    abstract fun zipLogs(context: Context) : File?

    class Builder(val context: Context) {
        // Holds this builder's settings until build. Each builder starts from a fresh
        // AnalyticsInfo, and every setter below writes one field into it and returns this for
        // chaining.
        private val analyticsInfo = AnalyticsInfo()

        // Passing null stores null, overwriting any earlier value rather than leaving it
        // unchanged.
        fun setBatchLimit(batchLimit: Int?): Builder {
            analyticsInfo.batchLimit = batchLimit
            return this
        }

        fun setUploadPeriodInSeconds(uploadPeriodInSeconds: Long?): Builder {
            analyticsInfo.uploadPeriodInSeconds = uploadPeriodInSeconds
            return this
        }

        fun setStartUploadDelayInSecond(startUploadDelayInSecond: Long?): Builder {
            analyticsInfo.startUploadDelayInSecond = startUploadDelayInSecond
            return this
        }

        fun setEventExpiredInDays(eventExpiredInDays: Int?): Builder {
            analyticsInfo.eventExpiredInDays = eventExpiredInDays
            return this

        }

        fun isDebug(debug: Boolean): Builder {
            analyticsInfo.debug = debug
            return this
        }

        fun isPersistableLog(persistableLog: Boolean): Builder {
            analyticsInfo.persistableLog = persistableLog
            return this
        }

        fun isInitPeriodicWork(initPeriodicWork: Boolean): Builder {
            analyticsInfo.isInitPeriodicWork = initPeriodicWork
            return this
        }

        fun setEventHandlerCallback(eventHandlerCallback: (eventId: Int?, eventJson: String?) -> Unit): Builder {
            analyticsInfo.eventHandlerCallback = eventHandlerCallback
            return this
        }

        fun setUploadEventBaseUrl(url: String?): Builder {
            analyticsInfo.uploadEventBaseUrl = url
            return this
        }

        fun setFgEventPeriodInSeconds(fgEventPeriodInSeconds: Long?): Builder {
            analyticsInfo.fgEventPeriodInSeconds = fgEventPeriodInSeconds
            return this
        }

        // Takes a non-null String, so unlike setUploadEventBaseUrl this setter cannot put null
        // back into its field.
        fun setXAppId(xAppId: String): Builder {
            analyticsInfo.xAppId = xAppId
            return this
        }

        fun setXDeviceInfo(xDeviceInfo: String): Builder {
            analyticsInfo.xDeviceInfo = xDeviceInfo
            return this
        }

        fun setMainProcess(process: String): Builder {
            analyticsInfo.mainProcess = process
            return this
        }

        fun isEnableCronet(enable: Boolean): Builder {
            analyticsInfo.isEnableCronet = enable
            return this
        }

        fun setUploadIpAddress(uploadIpAddress: List<String>): Builder {
            analyticsInfo.uploadIpAddress = uploadIpAddress
            return this
        }

        fun setDnsMode(@guru.core.analytics.data.api.dns.DnsMode dnsMode: Int): Builder {
            analyticsInfo.dnsMode = dnsMode
            return this
        }

        // Does not create a new object: it configures and returns the singleton. Two builders with
        // different settings therefore both act on the same instance, and the later build's values
        // are passed last.
        fun build(): GuruAnalytics {
            val info = analyticsInfo
            // Called synchronously here, and the mapping is one-to-one; for example,
            // isInitPeriodicWork feeds initPeriodicWork and isEnableCronet feeds enableCronet.
            INSTANCE.initialize(
                context = context,
                batchLimit = info.batchLimit,
                uploadPeriodInSeconds = info.uploadPeriodInSeconds,
                startUploadDelayInSecond = info.startUploadDelayInSecond,
                eventExpiredInDays = info.eventExpiredInDays,
                debug = info.debug,
                persistableLog = info.persistableLog,
                eventHandlerCallback = info.eventHandlerCallback,
                initPeriodicWork = info.isInitPeriodicWork,
                uploadEventBaseUrl = info.uploadEventBaseUrl,
                fgEventPeriodInSeconds = info.fgEventPeriodInSeconds,
                xAppId = info.xAppId,
                xDeviceInfo = info.xDeviceInfo,
                mainProcess = info.mainProcess,
                enableCronet = info.isEnableCronet,
                uploadIpAddress = info.uploadIpAddress,
                dnsMode = info.dnsMode,
            )
            return INSTANCE
        }
    }
}
