/*
 * Sets up and fronts the analytics SDK. A single initialize call configures networking, storage,
 * an EventEngine that uploads batches, and an optional WorkManager job, but only in the app's main
 * process. After that, logEvent and setUserProperty check names and pass events and properties to
 * EventSink, while the identity setters write straight to EventInfoStore. The isMainProcess flag,
 * set during initialize, gates most calls; in any other process they only log a warning.
 * forceUpload and eventsStatics rely on engine, which stays null until initialize finishes in the
 * main process.
 */
package guru.core.analytics.impl

import android.content.Context
import android.net.Uri
import androidx.annotation.RequiresPermission
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.api.cronet.CronetHelper
import guru.core.analytics.data.api.dns.DnsMode
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.log.PersistentTree
import guru.core.analytics.utils.AndroidUtils
import guru.core.analytics.utils.EventChecker
import guru.core.analytics.utils.GsonUtil
import guru.core.analytics.utils.SystemProperties
import timber.log.Timber
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class GuruAnalyticsImpl : GuruAnalytics() {
    /**
     * Assigned only after a main-process initialize has started the engine. It stays null before
     * that, in other processes, and when initialize throws first.
     */
    private var engine: EventEngine? = null
    /**
     * Single thread, so getUserProperties callbacks run one at a time, in submission order and off
     * the caller's thread.
     */
    private val deliverExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val delivers = CopyOnWriteArrayList<EventDeliver>()
    /**
     * Flipped once by the first initialize call, whether or not that call then completes.
     */
    private val initialized = AtomicBoolean(false)
    private var debugMode = false
    /**
     * Starts as true, so deliver and remove calls made before initialize still reach EventSink. It
     * turns false only when initialize detects a non-main process.
     */
    private val isMainProcess = AtomicBoolean(true)

    private fun deliverEvent(eventItem: EventItem, options: AnalyticsOptions) {
        if (isMainProcess.get()) {
            Timber.tag("GuruAnalytics").d("deliverEvent ${eventItem.eventName}!")
            EventSink.deliverEvent(eventItem, options)
        } else {
            Timber.w("deliverEvent(${eventItem.eventName}) error! not in main process")
        }
    }

    private fun deliverProperty(key: String, value: String) {
        if (isMainProcess.get()) {
            Timber.tag("GuruAnalytics").d("deliverProperty $key = $value")
            EventSink.deliverProperty(key, value)
        } else {
            Timber.w("deliverProperty($key=$value) error! not in main process")
        }
    }

    /**
     * The job runs at most once per 40-minute window, somewhere in its last 15 minutes, and only
     * on an unmetered network. A failed run retries after a linear backoff that starts at 10
     * minutes. With KEEP, an existing job under the same unique name keeps its schedule and the
     * new request is dropped.
     */
    private fun initAnalyticsPeriodic(context: Context) {
        val work = PeriodicWorkRequest.Builder(
            AnalyticsWorker::class.java,
            40 /*min*/,
            TimeUnit.MINUTES,
            15 /* flex*/,
            TimeUnit.MINUTES,
        )
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                10,
                TimeUnit.MINUTES
            )
            .addTag("AnalyticsUploader")
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
                    .build()
            )
            .build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                "AnalyticsUploader",
                ExistingPeriodicWorkPolicy.KEEP,
                work
            )
        // These strings repeat the builder values by hand, so change them together with the
        // interval and flex above.
        val attr = mapOf(
            "repeatInterval" to "40m",
            "flexTimeInterval" to "15m"
        )
        Timber.d("initAnalyticsPeriodic completed")
        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.PERIODIC_WORK_ENQUEUE, attr)
    }

    private fun removeProperties(keys: Set<String>) {
        if (isMainProcess.get()) {
            Timber.tag("GuruAnalytics").d("removeProperties $keys")
            EventSink.removeProperties(keys)
        } else {
            Timber.w("removeProperties($keys) error! not in main process")
        }
    }

    override fun addEventHandler(listener: (stateCode: Int?, message: String?) -> Unit) {
        if (isMainProcess.get()) {
            EventHandler.INSTANCE.addEventHandler(listener)
        } else {
            Timber.w("addEventHandler error! not in main process")
        }
    }

    override fun clearStatistic(context: Context) {
        if (isMainProcess.get()) {
            val pref = PreferencesManager.getInstance(context)
            pref.eventCountAll = 0
            pref.eventCountDeleted = 0
            pref.eventCountUploaded = 0
        } else {
            Timber.w("clearStatistic error! not in main process")
        }
    }

    /**
     * Returns true only when the upload was handed to EventSink. It returns false before
     * initialize, in other processes, and while the engine has not started.
     */
    override fun forceUpload(scene: String): Boolean {
        if (!isMainProcess.get()) {
            Timber.w("forceUpload($scene) error! not in main process")
            return false
        }
        val e = engine
        return if (e != null && e.started.get()) {
            EventSink.forceUpload(scene)
            true
        } else {
            false
        }
    }

    /**
     * Falls back to an empty EventStatistic while engine is null, so callers never get null.
     */
    override val eventsStatics: EventStatistic get() {
        return engine?.getEventsStatics() ?: EventStatistic()
    }

    /**
     * The callback runs later on deliverExecutor, not on the calling thread. peakUserProperties
     * reads the same data synchronously.
     */
    override fun getUserProperties(callback: (map: Map<String, String>) -> Unit) {
        deliverExecutor.execute {
            callback(EventInfoStore.getProperties())
        }
    }

    @RequiresPermission(allOf = ["android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"])
    override fun initialize(
        context: Context,
        batchLimit: Int?,
        uploadPeriodInSecond: Long?,
        startUploadDelayInSecond: Long?,
        eventExpiredInDays: Int?,
        isDebug: Boolean,
        timberEnabled: Boolean,
        listener: ((stateCode: Int?, message: String?) -> Unit)?,
        periodicWork: Boolean,
        baseUrl: String?,
        fgEventPeriodInSeconds: Long?,
        appId: String?,
        deviceInfo: String?,
        mainProcess: String?,
        enableCronet: Boolean?,
        uploadIpAddrList: List<String>?,
        dnsMode: Int?
    ) {
        // compareAndSet lets only the first caller run setup. Later calls, including retries after
        // a throw below, do nothing.
        if (initialized.compareAndSet(false, true)) {
            // Debug is switched on from outside by setting this system property to the app's
            // package name.
            val debug = SystemProperties.read("debug.guru.analytics.app") == context.packageName
            if (debug || timberEnabled) {
                try {
                    // The companion flag stops a second instance from planting a second
                    // PersistentTree.
                    if (timberPlanted.compareAndSet(false, true)) {
                        Timber.plant(PersistentTree(context, isDebug))
                    }
                } catch (t: Throwable) {
                    // ignore
                }
            }
            val processName = AndroidUtils.getProcessName(context)
            // In a secondary process this returns before any storage, networking or engine setup,
            // and every gated method then only warns.
            if (processName != context.packageName) {
                isMainProcess.set(false)
                Timber.d("initialize $processName is not main process!")
                return
            } else {
                AnchorAt.recordAt("SDK_INIT")
                isMainProcess.set(true)
            }
            // The store is initialized before the engine and the Cronet callback, both of which
            // may read or write properties.
            EventInfoStore.initialize(context)
            listener?.let {
                EventHandler.INSTANCE.addEventHandler(it)
            }
            // Read before the debug decision below; the value survives only when the debug
            // property also matches.
            var updateEventBaseUrl = SystemProperties.read("debug.guru.analytics.url")
            debugMode = debug || isDebug
            Timber.d("[$INTERNAL_VERSION] $processName initialize " +
                    "batchLimit:$batchLimit uploadPeriodInSecond:$uploadPeriodInSecond " +
                    "startUploadDelayInSecond:$startUploadDelayInSecond eventExpiredInDays:$eventExpiredInDays " +
                    "debug:$debugMode debugUrl:$updateEventBaseUrl uploadIpAddress:$uploadIpAddrList dnsMode:$dnsMode")

            GuruAnalyticsDatabase.initialize(context.applicationContext)
            // The debug URL is kept only when debug is on and the URL is non-empty; otherwise
            // baseUrl or the default is used. A non-null empty baseUrl passes through unchanged,
            // because ?: replaces only null.
            if (!debug || updateEventBaseUrl.isNullOrEmpty()) {
                updateEventBaseUrl = baseUrl ?: "https://collect.analytics.example/"
            }
            ServiceLocator.setDebug(isDebug)
            ServiceLocator.addHeaderParam("X-APP-ID", appId)
            ServiceLocator.addHeaderParam("X-DEVICE-INFO", deviceInfo)
            ServiceLocator.uploadIpAddress = uploadIpAddrList
            ServiceLocator.dnsMode = dnsMode ?: DnsMode.DEFAULT
            // The callback may run after initialize returns; on success it tags later events
            // through setUserProperty.
            if (enableCronet == true) {
                GuruAnalyticsAudit.enabledCronet = true
                ServiceLocator.setCronet(true)
                CronetHelper.init(context, true) {
                    if (it) {
                        setUserProperty("guru_anm", "cronet")
                        GuruAnalyticsAudit.useCronet = true
                    }
                }
            }
            var eventBaseUri: Uri? = null
            val host: String?
            if (updateEventBaseUrl.isNullOrBlank().not()) {
                eventBaseUri = runCatching { Uri.parse(updateEventBaseUrl) }.getOrNull()
                // Any scheme beginning with "http" passes, so both http and https are accepted. A
                // throw here comes after ServiceLocator has been partly configured and initialized
                // has been set, so the SDK stays half set up.
                if (eventBaseUri != null && eventBaseUri.scheme?.startsWith("http") == true) {
                    host = eventBaseUri.host
                } else {
                    throw IllegalArgumentException("initialize updateEventBaseUrl:$updateEventBaseUrl incorrect format")
                }
            } else {
                // Not reached, since a default URL is filled in above; kept for the blank case.
                host = ""
            }
            ServiceLocator.preloadDns(host)
            // If the parsed URI has no host, the default URL string is passed in its place.
            EventSink.initialize(context, host ?: "https://collect.analytics.example/")
            // Retention has a floor of 7 days: 3 becomes 7 and 30 stays 30.
            val expiredFromDays = (eventExpiredInDays ?: EventEngine.DEFAULT_EVENT_EXPIRED_IN_DAYS).coerceAtLeast(7)
            val eventEngine = EventEngine(
                context, batchLimit ?: EventEngine.DEFAULT_BATCH_LIMIT, uploadPeriodInSecond ?: EventEngine.DEFAULT_UPLOAD_PERIOD_IN_SECONDS,
                expiredFromDays,
                ServiceLocator.provideGuruRepository(context, eventBaseUri)
            )
            // Started before it is assigned to engine, so forceUpload sees it only once it is
            // already running.
            eventEngine.start(startUploadDelayInSecond)
            engine = eventEngine
            if (periodicWork) {
                // A failure to schedule the periodic job is logged and swallowed, so
                // initialization still finishes.
                try {
                    initAnalyticsPeriodic(context)
                } catch (ex: Throwable) {
                    Timber.d("init worker error!")
                }
            }// else ignore
            val attr = mapOf(
                "version_code" to INTERNAL_VERSION,
                "batchLimit" to batchLimit,
                "uploadPeriodInSecond" to uploadPeriodInSecond,
                "startUploadDelayInSecond" to startUploadDelayInSecond,
                "eventExpiredInDays" to eventExpiredInDays,
                "uploadEventBaseUri" to eventBaseUri.toString(),
                "enabledCronet" to (enableCronet ?: false),
                "unloadIpAddress" to (uploadIpAddrList?.joinToString(separator = "|") ?: ""),
                "debug" to isDebug
            )
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.STATE_INITIALIZED, attr)
            // Stores the URL that was actually chosen, which can be the debug URL, but only when
            // the caller passed its own baseUrl.
            if (baseUrl.isNullOrEmpty().not()) {
                PreferencesManager.getInstance(context).uploadEventBaseUrl = updateEventBaseUrl
            }
            PreferencesManager.getInstance(context).dnsMode = dnsMode ?: DnsMode.DEFAULT
            if (uploadIpAddrList != null) {
                PreferencesManager.getInstance(context)
                    .uploadIpAddressList = uploadIpAddrList.joinToString(separator = "|")
            }
            // The audit flag is set only on this success path.
            GuruAnalyticsAudit.initialized = true
            AnchorAt.recordAt("SDK_INIT_COMPLETED")
        }
    }

    override fun isDebug(): Boolean {
        return debugMode
    }

    fun isInitialized(): Boolean {
        return initialized.get()
    }

    /**
     * Throws rather than dropping bad input, so invalid names fail loudly at the call site.
     * Validation runs in every process; only the delivery step is gated.
     */
    override fun logEvent(
        eventName: String, category: String?, label: String?, value: Number?,
        params: Map<String, Any?>?, options: AnalyticsOptions
    ) {
        // Name must start with a letter, be 1–128 characters and contain only alphanumerics and
        // underscores; e.g. "level_up" passes.
        if (eventName.isBlank() || eventName.length > 128 || !EventChecker.isAlphabet(eventName[0]) || EventChecker.containsNonAlphaNumeric(eventName)) {
            throw IllegalArgumentException("name$eventName must contain 1 to 128 alphanumeric characters.")
        } else if (reservedEventNames.contains(eventName)) {
            throw IllegalArgumentException("Event name($eventName) is reserved and cannot be used")
        } else {
            deliverEvent(EventItem(eventName, category, label, value, params), options)
        }
    }

    override fun peakUserProperties(): Map<String, String> {
        return EventInfoStore.getProperties()
    }

    override fun removeEventHandler(listener: (stateCode: Int?, message: String?) -> Unit) {
        if (isMainProcess.get()) {
            EventHandler.INSTANCE.removeEventHandler(listener)
        } else {
            Timber.w("removeEventHandler error! not in main process")
        }
    }

    /**
     * Checks the process here and again inside removeProperties, so a secondary process logs only
     * this warning.
     */
    override fun removeUserProperties(keys: Set<String>) {
        if (isMainProcess.get()) {
            removeProperties(keys)
        } else {
            Timber.w("removeUserProperties error! not in main process")
        }
    }

    override fun removeUserProperty(key: String) {
        if (isMainProcess.get()) {
            removeProperties(setOf(key))
        } else {
            Timber.w("removeUserProperty($key) error! not in main process")
        }
    }

    /**
     * This and the other identity setters have no process check and write to EventInfoStore in any
     * process.
     */
    override fun setAdId(adId: String) {
        EventInfoStore.setAdId(adId)
        Timber.d("setAdId:$adId")
    }

    override fun setAdjustId(adjustId: String) {
        EventInfoStore.setAdjustId(adjustId)
        Timber.d("setAdjustId:$adjustId")
    }

    /**
     * Overrides the value computed in initialize, but a first initialize call made afterwards
     * resets it.
     */
    override fun setDebug(debug: Boolean) {
        this.debugMode = debug
    }

    override fun setDeviceId(deviceId: String) {
        EventInfoStore.setDeviceId(deviceId)
        Timber.d("setDeviceId:$deviceId")
    }

    override fun setEnableUpload(enable: Boolean) {
        if (isMainProcess.get()) {
            engine?.setEnableUpload(enable)
        } else {
            Timber.w("setEnableUpload($enable) error! not in main process")
        }
    }

    override fun setFirebaseId(firebaseId: String) {
        EventInfoStore.setFirebaseId(firebaseId)
        Timber.d("setFirebaseId:$firebaseId")
    }

    override fun setScreen(screenName: String) {
        EventInfoStore.setScreen(screenName)
        Timber.d("setScreen:$screenName")
    }

    override fun setUid(uid: String) {
        EventInfoStore.setUid(uid)
        Timber.d("setUid:$uid")
    }

    /**
     * Unlike initialize, this does not check the URL's scheme and has no process check. Only empty
     * strings are rejected.
     */
    override fun setUploadEventBaseUrl(context: Context, updateEventBaseUrl: String) {
        if (updateEventBaseUrl.isNotEmpty()) {
            ServiceLocator.updateAnalyticsBaseUrl(context.applicationContext, updateEventBaseUrl)
            PreferencesManager.getInstance(context).uploadEventBaseUrl = updateEventBaseUrl
        } else {
            throw IllegalArgumentException("updateEventBaseUrl:$updateEventBaseUrl is empty")
        }
        Timber.d("setUploadEventBaseUrl:$updateEventBaseUrl")
    }

    override fun setUserProperty(key: String, value: String) {
        // Same rule as event names but capped at 24 characters; underscores pass, e.g. "guru_anm".
        if (key.isBlank() || key.length > 24 || !EventChecker.isAlphabet(key[0]) || EventChecker.containsNonAlphaNumeric(key)) {
            throw IllegalArgumentException("name$key must contain 1 to 24 alphanumeric characters.")
        } else {
            deliverProperty(key, value)
        }
    }

    override fun snapshotAnalyticsAudit(): String {
        return GsonUtil.gson.toJson(GuruAnalyticsAudit.snapshot())
    }

    /**
     * Any failure while zipping yields null instead of an exception.
     */
    override fun zipLogs(context: Context): File? {
        return runCatching { PersistentTree(context).zipLogs() }.getOrNull()
    }

    companion object {
        /**
         * Shared by every instance, so Timber gets at most one PersistentTree per process.
         */
        internal val timberPlanted = AtomicBoolean(false)
        /**
         * Reported in the initialize log and in the STATE_INITIALIZED attributes.
         */
        private const val INTERNAL_VERSION = "0.2.1.0"
        private val reservedEventNames = setOf("test")
    }
}
