/*
 * Moves stored analytics events to the server and keeps delivery counters. start runs once; it
 * purges expired rows, binds connectivity, sends a session_active event directly or hands off to a
 * WorkManager job when offline, and after an optional delay begins polling. Each poll, driven by a
 * timer and by EventSink force signals, checks enableUpload and the network. It then loads and
 * marks up to 256 events, splits them into batches of batchLimit and uploads each batch, deleting
 * rows on success and passing them to updateEventDefault on failure. Two single-thread schedulers
 * in the companion are shared by every instance.
 */
package guru.core.analytics.impl

import android.content.Context
import android.os.SystemClock
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.api.GuruRepository
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.db.model.EventPriority
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.ApiParamUtils
import guru.core.analytics.utils.Connectivity
import guru.core.analytics.utils.DateTimeUtils
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil

/**
 * batchLimit sizes each upload request, uploadPeriodInSeconds spaces poll ticks after the first
 * one at 5 seconds, and eventExpiredInDays sets the age past which validateEvents deletes stored
 * rows.
 */
internal class EventEngine(
    private val context: Context,
    internal val batchLimit: Int = DEFAULT_BATCH_LIMIT,
    private val uploadPeriodInSeconds: Long = DEFAULT_UPLOAD_PERIOD_IN_SECONDS,
    private val eventExpiredInDays: Int = DEFAULT_EVENT_EXPIRED_IN_DAYS,
    private val guruRepository: GuruRepository
) {

    /**
     * Created on first use; connectivity is bound in start before the engine reads network state.
     */
    private val preferencesManager: PreferencesManager by lazy { PreferencesManager.getInstance(context) }
    private val connectivity: Connectivity by lazy { Connectivity.of(context) }
    private val lifecycleMonitor = AppLifecycleMonitor(context)

    /**
     * Read inside the poll's combiner, so a change takes effect on the next tick or force signal
     * without restarting polling.
     */
    private var enableUpload = true

    fun setEnableUpload(enable: Boolean) {
        enableUpload = enable
        EventHandler.INSTANCE.notifyEventHandler(
            AnalyticsCode.ENABLE_UPLOAD, mapOf<String, Any>("enable" to enable)
        )
    }

    private var compositeDisposable = CompositeDisposable()
    /**
     * compareAndSet in start makes only the first call do any work.
     */
    internal val started = AtomicBoolean(false)

    private var latestValidActionTs: Long = 0

    private fun pollEvents() {
        logDebug("pollEvents()!! $uploadPeriodInSeconds $batchLimit")

        // The first tick comes 5 seconds after subscription, then one every uploadPeriodInSeconds
        // (45 by default); onBackpressureLatest keeps only the newest pending tick if uploads lag.
        val timer = Flowable.interval(5, uploadPeriodInSeconds, TimeUnit.SECONDS)
            .onBackpressureLatest()
        // Each value maps to Unit, so it only acts as a trigger; combineLatest emits nothing until
        // this stream and the timer have each emitted at least once.
        val force = EventSink.forceFlowable.map {
            logDebug("Force Trigger: $it")
        }
        val f = Flowable.combineLatest(timer, force, { _, _ ->
            val networkAvailable = try {
                connectivity.isNetworkAvailable
            } catch (e: Throwable) {
                // If the check throws, the last audited value is reused, and the result is stored
                // again for the next tick.
                logInfo("networkAvailable error: $e")
                GuruAnalyticsAudit.networkAvailable
            }.also {
                GuruAnalyticsAudit.networkAvailable = it
            }
            // progress and rule1 feed only the debug log; the combiner's result depends on
            // enableUpload and network alone.
            val uploaded = GuruAnalyticsAudit.sessionUploaded
            val total = GuruAnalyticsAudit.sessionTotal
            val progress = uploaded.toFloat() / total
            val rule1 = !GuruAnalyticsAudit.uploadReady && progress < 0.6
            logDebug("enableUpload:$enableUpload && (network:$networkAvailable || ignoreAvailable: ($rule1)[uploaded(${GuruAnalyticsAudit.uploaded}) / total(${GuruAnalyticsAudit.total}) = $progress])")
            enableUpload && networkAvailable
        }).filter { it }.flatMap {
            // A failed attempt ends only itself, so the next tick tries again.
            uploadEvents(256).doOnError { Timber.e(it) }.onErrorResumeNext(Flowable.empty())
        }

        // Subscribed with no error handler, which is why each upload attempt swallows its own
        // errors above.
        compositeDisposable.add(f.subscribe())
    }

    /**
     * Enqueues unique work named SessionActive with KEEP, so repeated calls while a request is
     * pending add nothing; it waits for a connected network, starts after 5 seconds and backs off
     * linearly from 1 minute.
     */
    private fun dispatchActiveWorker() {
        Timber.e("dispatchActiveWorker...")
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val activeWorkRequest = OneTimeWorkRequest
            .Builder(ActiveWorker::class.java)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
            .addTag("SessionActive")
            .setConstraints(constraints)
            .setInitialDelay(5, TimeUnit.SECONDS)
            .build()
        // WorkManager.getInstance throws when WorkManager is not initialized; the failure is only
        // logged.
        try {
            WorkManager.getInstance(context).enqueueUniqueWork(
                "SessionActive",
                ExistingWorkPolicy.KEEP,
                activeWorkRequest
            )
        } catch (e: Throwable) {
            Timber.tag(this::class.java.simpleName).i("dispatchActiveWorker error: $e")
        }
    }

    /**
     * Runs expiry cleanup on dbScheduler; validateEvents turns DB errors into (-1, -1), so the
     * success branch logs those too.
     */
    private fun prepare() {
        compositeDisposable.add(
            validateEvents()
                .subscribe(
                    { p -> Timber.d("validateEvents deleted:${p.first} reset:${p.second}") },
                    {
                        Timber.e(it)
                    }
                )
        )
    }

    /**
     * Sends one HIGH priority event straight to the repository, outside the stored queue, on the
     * io scheduler; the outcome is not returned to the caller.
     */
    private fun logSessionActive() {
        //adhoc event
        val params = mapOf<String, Any?>(
            "uploaded" to GuruAnalyticsAudit.uploaded,
            "total" to GuruAnalyticsAudit.total,
            "uid" to (EventInfoStore.getId("uid") ?: ""),
            "fid" to (EventInfoStore.getId("firebaseId") ?: ""),
            "method" to "start",
            "server" to GuruAnalyticsAudit.serverIp
        )
        val event = EventItem("session_active", "success", params = params)
        val entity = EventInfoStore.deriveEvent(event, EventPriority.HIGH)

        val json = ApiParamUtils.generateApiParam(listOf(entity))
        val uploadEvent = guruRepository.uploadEvents(json)
            .map { true }
            .doOnSuccess {
                Timber.i("active success! $it")
                // The entity is logged only after the server accepts it, and sessionActivated then
                // stays true for the process.
                logEvent(entity)
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_SESSION_ACTIVE)
                sessionActivated = true
            }
            .onErrorReturn {
                Timber.e("active error! $it")
                EventHandler.INSTANCE.notifyEventHandler(
                    AnalyticsCode.ERROR_SESSION_START_ERROR,
                    it.message
                )
                // Once any activation has succeeded, later failures do not schedule the worker
                // again.
                if (!sessionActivated) {
                    dispatchActiveWorker()
                }
                false
            }
            .subscribeOn(Schedulers.io())
        uploadEvent.subscribe()
    }

    /**
     * A null delay means polling starts at once; session activation below never waits for the
     * delay.
     */
    fun start(delayStartInSeconds: Long?) {
        if (started.compareAndSet(false, true)) {
            AnchorAt.recordAt("SESSION_START")
            prepare()
            connectivity.bind()
            lifecycleMonitor.initialize()

            val startSchedule = {
                EventSink.start()
                startWork()
                EventHandler.INSTANCE.notifyEventHandler(
                    AnalyticsCode.STATE_START_WORK,
                    mapOf<String, Any?>("startUploadDelayInSecond" to delayStartInSeconds)
                )
            }
            // If the network check throws, neither the direct send nor the worker runs for this
            // start.
            try {
                if (connectivity.isNetworkAvailable) {
                    logSessionActive()
                    logDebug("[1] session started!")
                } else {
                    dispatchActiveWorker()
                    logDebug("dispatchActiveWorker!")
                }
            } catch (e: Throwable) {
                logDebug("session started error!")
            }
            // Runs on the single-thread upload scheduler, so EventSink.start and startWork execute
            // in that order on one thread.
            scheduler.scheduleDirect(
                startSchedule,
                delayStartInSeconds ?: 0,
                TimeUnit.SECONDS
            )
            GuruAnalyticsAudit.engineInitialized = true
        }
    }

    private fun startWork() {
        Timber.d("startWork")
        pollEvents()

        Timber.d("UploadEventDaemon started!!")
    }

    /**
     * Pages count ceil(total / batchLimit); for 60 events and a limit of 25 that is 3 pages
     * covering [0,25), [25,50) and [50,60). The pages are subList views of the loaded list.
     */
    private fun splitEntities(it: List<EventEntity>): Flowable<List<EventEntity>> {
        val total = it.size
        val listOfList = (0 until ceil(total.toDouble() / batchLimit).toInt()).map { p ->
            it.subList(batchLimit * p, minOf(total, batchLimit * (p + 1)))
        }
        return Flowable.fromIterable(listOfList)
    }

    /**
     * Sets uploadReady, loads on dbScheduler, splits on scheduler, and emits each batch that the
     * server accepted after its rows are deleted.
     */
    internal fun uploadEvents(upperLimit: Int): Flowable<List<EventEntity>> {
        val dao = GuruAnalyticsDatabase.getInstance().eventDao()
        GuruAnalyticsAudit.uploadReady = true
        logDebug("uploadEvents: $upperLimit")
        return Flowable.just(upperLimit)
            .map {
                dao.loadAndMarkUploadEvents(it)
            }
            .onErrorReturn {
                // A failed load is retried once with batchLimit as the limit; if that also fails,
                // an empty list is emitted and dropped by the filter below.
                try {
                    dao.loadAndMarkUploadEvents(batchLimit)
                } catch (e: Throwable) {
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_LOAD_MARK, it.message)
                    emptyList()
                }
            }
            .filter { it.isNotEmpty() }
            .subscribeOn(dbScheduler)
            .observeOn(scheduler)
            .concatMap {
                splitEntities(it)
            }
            .flatMapSingle { entities ->
                uploadEventsInternal(entities)
            }
            .filter { it.isNotEmpty() }
            .doOnNext { p ->
                dao.deleteEvents(p)
                // Events are echoed to the log only in debug mode.
                if (GuruAnalytics.INSTANCE.isDebug()) {
                    p.forEach {
                        logEvent(it)
                    }
                }
            }
    }

    /**
     * Returns the input list when the server accepts it and an empty list otherwise, so
     * uploadEvents deletes only delivered rows. Results are observed on dbScheduler, so the
     * counter updates, updateEventDefault and the caller's delete run on that thread.
     */
    private fun uploadEventsInternal(events: List<EventEntity>): Single<List<EventEntity>> {
        val json = ApiParamUtils.generateApiParam(events)
        return guruRepository.uploadEvents(json)
            .map { true }
            .observeOn(dbScheduler)
            .doOnSuccess {
                // A missing stored count counts as 0; with 100 stored and a batch of 25 the new
                // total is 125.
                val count = (preferencesManager.eventCountUploaded ?: 0) + events.size
                preferencesManager.eventCountUploaded = count
                GuruAnalyticsAudit.uploaded = count
                GuruAnalyticsAudit.sessionUploaded += events.size
                val p = mapOf(
                    "count" to events.size,
                    "eventNames" to events.joinToString(",") { e -> e.event },
                    "allUploadedCount" to preferencesManager.eventCountUploaded
                )
                logDebug("uploadEvents success: $p")
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.UPLOAD_SUCCESS, p)
                latestValidActionTs = SystemClock.elapsedRealtime()
            }
            .onErrorReturn {
                GuruAnalyticsDatabase.getInstance().eventDao()
                    .updateEventDefault(events)
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.UPLOAD_FAIL, it.message)
                false
            }
            .map {
                if (it) events else emptyList()
            }
    }

    /**
     * Emits (deleted, second DAO value) on dbScheduler; any error is reported to EventHandler and
     * becomes (-1, -1), so subscribers never see it.
     */
    internal fun validateEvents(): Single<Pair<Int, Int>> {
        return Single.create<Pair<Int, Int>> {
            val now = DateTimeUtils.eventAt()
            // days to milliseconds, computed as Long to avoid Int overflow
            val expired = now - eventExpiredInDays * 86400000L
            Timber.d("validateEvents $now $expired $eventExpiredInDays")
            val p = GuruAnalyticsDatabase.getInstance().eventDao().deleteExpiredEvents(expired)
            // Counters and the DELETE_EXPIRED notice change only when at least one row was
            // removed.
            if (p.first > 0) {
                val count = (preferencesManager.eventCountDeleted ?: 0) + p.first
                preferencesManager.eventCountDeleted = count
                GuruAnalyticsAudit.deleted = count
                GuruAnalyticsAudit.sessionDeleted += p.first
                val map = mapOf(
                    "expiredCount" to p.first,
                    "allDeleteCount" to preferencesManager.eventCountDeleted
                )
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.DELETE_EXPIRED, map)
            }
            it.onSuccess(p)
        }.subscribeOn(dbScheduler).onErrorReturn {
            EventHandler.INSTANCE.notifyEventHandler(
                AnalyticsCode.ERROR_DELETE_EXPIRED, it.message
            )
            Pair(-1, -1)
        }
    }

    /**
     * Reads the persisted totals as all, deleted and uploaded, with missing values as 0.
     */
    fun getEventsStatics() =
        EventStatistic(
            preferencesManager.eventCountAll ?: 0,
            preferencesManager.eventCountDeleted ?: 0,
            preferencesManager.eventCountUploaded ?: 0
        )

    companion object {

        // Shared across instances and threads; written by the session_active callbacks on the io
        // scheduler.
        @Volatile
        var sessionActivated: Boolean = false

        // Each is backed by one thread, so work queued on it runs one task at a time; every DAO
        // call issued by this class goes through dbScheduler.
        private val scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
        private val dbScheduler = Schedulers.from(Executors.newSingleThreadExecutor())
        // SimpleDateFormat is not thread-safe, so logEvent formats under its lock.
        private val dateTimeFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        // Writes only when GuruAnalytics reports debug mode; logInfo below follows the same gate.
        fun logDebug(message: String, vararg args: Any?) {
            GuruAnalytics.INSTANCE.isDebug()
                .let {
                    if (it) {
                        Timber.tag(TAG).d(message, args)
                    }
                }
        }

        fun logInfo(message: String, vararg args: Any?) {
            GuruAnalytics.INSTANCE.isDebug()
                .let {
                    if (it) {
                        Timber.tag(TAG).i(message, args)
                    }
                }
        }

        // Writes regardless of debug mode, formatting the event time under the formatter's lock.
        fun logEvent(entity: EventEntity) {
            Timber.log(
                10000,
                "[${synchronized(dateTimeFormatter) { dateTimeFormatter.format(entity.at) }}] " +
                        "${entity.event} " +
                        entity.json
            )
        }

        const val DEFAULT_BATCH_LIMIT = 25
        const val DEFAULT_UPLOAD_PERIOD_IN_SECONDS = 45L
        const val DEFAULT_EVENT_EXPIRED_IN_DAYS = 7

        // 15 × 60 × 1000 = 900,000 milliseconds.
        const val SESSION_ACTIVE_INTERVAL = 15 * 60 * 1000

        private const val TAG = "UploadEvents"
    }
}
