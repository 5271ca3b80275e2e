/*
 * Stores analytics events in the local database and signals when a batch upload should be forced.
 * Every public entry point hands its work to one single-thread executor, so database writes,
 * counters and the pending queue are touched in submission order on one thread. initialize must
 * run first because it sets the lateinit preferences and connectivity. Events delivered before
 * start wait in pendingEvents, and start drains them after logging session_start, first_open and
 * guru_sdk_init_complete. Upload requests leave through forceFlowable. They come from
 * emergence-priority events, every 32nd stored event, and changes in network availability.
 */
package guru.core.analytics.impl

import android.content.Context
import android.os.SystemClock
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventPriority
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.Connectivity
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

internal data object EventSink{
    private lateinit var connectivity: Connectivity
    private lateinit var preferencesManager: PreferencesManager

    /**
     * Each entry keeps its own at timestamp, which is used to compute how long the event waited
     * before it was dispatched.
     */
    private val pendingEvents = ConcurrentLinkedDeque<PendingEvent>() // Only Dispatch on background thread
    /**
     * Carries a scene label for each upload request. Being a PublishSubject, it replays nothing to
     * late subscribers.
     */
    private val forceTriggerSubject: PublishSubject<String> = PublishSubject.create()
    /**
     * Flips to true at most once, inside the first start task.
     */
    private val started = AtomicBoolean(false)
    private val deliverExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Starts false, so the first network emission of true counts as a change and triggers an
     * upload, while a first false does not.
     */
    internal val latestNetworkAvailable = AtomicBoolean(false)
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    private fun deliver(task: () -> Unit) {
        deliverExecutor.execute(task)
    }

    // BACKGROUND
    private fun dispatch(eventItem: EventItem, options: AnalyticsOptions, waitAt: Long = 0L) {
        // waitAt becomes the entity's elapsed value. Emergence priority uploads at once. Otherwise
        // an upload is forced when the low five bits of the running total are all set: 63 and 31
        // is 31, so it uploads, but 64 and 31 is 0, so it does not. That fires at 31, 63, 95 and
        // so on.
        val eventEntity = EventInfoStore.deriveEvent(eventItem, options.priority, elapsed = waitAt)
        GuruAnalyticsDatabase.getInstance().eventDao().addEvent(eventEntity)
        val eventCountAll = increaseEventCount()
        when {
            options.priority == EventPriority.EMERGENCE -> {
                EventEngine.logInfo("EMERGENCE: ${eventItem.eventName} forceUpload")
                forceUpload("EMERGENCE")
            }
            eventCountAll and 31 == 31 -> {
                EventEngine.logInfo("Already delivered $eventCountAll events!! forceUpload")
                forceUpload("DELIVERED")
            }
        }
    }

    // BACKGROUND
    private fun dispatchPendingEvent() {
        Timber.d("EventDispatcher dispatchPendingEvent ${pendingEvents.size}!")
        if (pendingEvents.isEmpty()) return

        while (true) {
            // poll returns null once the deque is empty, which ends the loop.
            val pendingEvent = pendingEvents.poll() ?: return
            // The time since the event's at value is passed on as its wait.
            val delayAt = SystemClock.elapsedRealtime() - pendingEvent.at

            dispatch(pendingEvent.item, pendingEvent.options, delayAt)
        }

    }

    fun forceUpload(scene: String = "unknown") {
        forceTriggerSubject.onNext(scene)
    }

    private fun increaseEventCount(): Int {
        // A missing counter starts from 0, so the first event gets 1. The value is saved to
        // preferences, so the count continues across restarts.
        val countAll = (preferencesManager.eventCountAll ?: 0) + 1
        preferencesManager.eventCountAll = countAll
        GuruAnalyticsAudit.total = countAll
        GuruAnalyticsAudit.sessionTotal += 1

        return countAll
    }

    // BACKGROUND
    private fun logFirstOpen() {
        // The flag is cleared after dispatch, so first_open is logged at most once for the stored
        // preferences.
        if (preferencesManager.isFirstOpen == true) {
            dispatch(EventItem("first_open"), AnalyticsOptions(EventPriority.EMERGENCE), AnchorAt.elapsedAt("SESSION_START"))
            preferencesManager.isFirstOpen = false

            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_FIRST_OPEN)
        }
    }

    // BACKGROUND
    private fun logSdkInit(host: String) {
        // Runs from initialize, usually before start, and dispatches directly rather than through
        // the pending queue. The audit values are read when the task runs, not when it is
        // submitted.
        deliver {
            val total = GuruAnalyticsAudit.total
            val deleted = GuruAnalyticsAudit.deleted
            val uploaded = GuruAnalyticsAudit.uploaded
            val item = EventItem("guru_sdk_init", params = mapOf("host" to host,
                    "total_events" to total,
                    "deleted_events" to deleted,
                    "uploaded_events" to uploaded))
            dispatch(item, AnalyticsOptions(EventPriority.EMERGENCE), AnchorAt.elapsedAt("SDK_INIT"))
        }
    }

    // BACKGROUND
    private fun logSdkInitCompleted() {
        val item = EventItem("guru_sdk_init_complete", params = mapOf("duration" to AnchorAt.diffAt("SDK_INIT", "SDK_INIT_COMPLETED")))
        dispatch(item, AnalyticsOptions(EventPriority.EMERGENCE), AnchorAt.elapsedAt("SDK_INIT_COMPLETED"))
    }

    // BACKGROUND
    private fun logSessionStart() {
        val sessionDate = preferencesManager.sessionDate ?: ""
        val now = Date()
        // Sessions are numbered per calendar day by comparing yyyyMMdd strings. On the same day, a
        // stored count of 2 gives 3. A new day stores the date and restarts at 1.
        val sessionNumber = if (sessionDate == dateFormat.format(now)) {
            (preferencesManager.sessionCount ?: 0) + 1
        } else {
            preferencesManager.sessionDate = dateFormat.format(now)
            1
        }
        preferencesManager.sessionCount = sessionNumber

        val eventItem = EventItem("session_start", params = mapOf("session_number" to sessionNumber))
        dispatch(eventItem, AnalyticsOptions(EventPriority.EMERGENCE), AnchorAt.elapsedAt("SESSION_START"))
    }

    fun deliverEvent(item: EventItem, options: AnalyticsOptions) {
        deliver {
            // The check runs on the executor thread, the same thread that sets started and drains
            // the queue. So no event can be queued after the drain and left behind.
            if (started.get()) {
                Timber.d("EventDispatcher deliverEvent!")
                dispatch(item, options)
            } else {
                Timber.d("EventDispatcher deliverEvent pending!")
                pendingEvents.offer(PendingEvent(item, options))
            }
        }
    }

    fun deliverProperty(name: String, value: String) {
        deliver {
            EventInfoStore.setUserProperty(name, value)
        }
    }
    fun removeProperties(keys: Set<String>) {
        deliver {
            EventInfoStore.removeUserProperties(keys)
        }
    }

    fun start() {
        deliver {
            // Runs only for the first start. Pending events are dispatched after the three
            // lifecycle events.
            if (started.compareAndSet(false, true)) {
                Timber.d("EventDispatcher started!")
                logSessionStart()
                logFirstOpen()
                logSdkInitCompleted()
                dispatchPendingEvent()
                GuruAnalyticsAudit.eventDispatcherStarted = true
            }
        }
    }

    fun initialize(context: Context, host: String) {
        preferencesManager = PreferencesManager.getInstance(context)
        connectivity = Connectivity.of(context)

        logSdkInit(host)

        // Upload is forced only when availability differs from the last value seen.
        connectivity.networkAvailableFlowable.subscribe { available ->
            if (latestNetworkAvailable.getAndSet(available) != available) {
                Timber.d("Network available: $available")
                forceUpload("NETWORK_AVAILABLE")
            }
        }
    }

    val forceFlowable: Flowable<String>
        get() = forceTriggerSubject.toFlowable(BackpressureStrategy.DROP)

    override fun toString(): String {
        return "EventSink"
    }
}
