/*
 * Measures how long the app stays in the foreground and reports it as guru_engagement events.
 * start resets the active timestamp and runs a 5-second timer on a private single-thread
 * scheduler. Each tick either saves the elapsed time to preferences or, once a minute has passed,
 * reports it and starts a new span. stop reports the time since the last report and cancels the
 * timer. On the first start, the time saved by an earlier run plus the time since construction is
 * reported once.
 */
package guru.core.analytics.impl

import android.content.Context
import android.os.SystemClock
import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.db.model.EventPriority
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import timber.log.Timber

/**
 * Foreground Engagement（用户活跃度）
 */
internal class FgHelper(context: Context) {
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    private val preferencesManager: PreferencesManager by lazy {
        PreferencesManager.getInstance(context)
    }
    private var disposable: Disposable? = null
    /**
     * Start of the span not yet reported. It is set at construction, on start and at each report.
     */
    private var latestActiveAt: AtomicLong = AtomicLong(SystemClock.elapsedRealtime())

    /**
     * Active means the interval timer is currently subscribed.
     */
    private val isActive: Boolean
        get() = disposable != null

    private fun logUserEngagement(duration: Long) {
        Timber.tag("FgHelper").w("[GURU ENGAGEMENT] duration: $duration")
        val params = mapOf("duration" to duration)
        GuruAnalytics.INSTANCE.logEvent("guru_engagement", params = params, options = AnalyticsOptions(EventPriority.EMERGENCE))
        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_FG, params)
    }

    private fun refresh() {
        val currentAt = SystemClock.elapsedRealtime()
        val offset = currentAt - latestActiveAt.get()
        Timber.tag("FgHelper").d("refresh: $offset")
        // Below one minute the span is only saved, for example 25000 after five ticks, so it
        // survives a process exit. At 60000 or more it is reported.
        if (offset < FG_REPORT_INTERVAL_MILLIS) {
            preferencesManager.totalDurationFgEvent = offset
        } else {
            userEngagement(currentAt)
        }
    }

    private fun userActive() {
        ensureInitialized()

        latestActiveAt.set(SystemClock.elapsedRealtime())
        disposable?.dispose()
        disposable =
            Flowable.interval(FG_RECORD_INTERVAL_SECOND, FG_RECORD_INTERVAL_SECOND, TimeUnit.SECONDS)
                .onBackpressureLatest()
                .observeOn(scheduler)
                .subscribe({ refresh() }, { Timber.tag("FgHelper").e(it) })

        GuruAnalyticsAudit.fgHelperInitialized = true
    }

    private fun userEngagement(endTimestamp: Long) {
        if (!isActive) {
            Timber.tag("FgHelper").w("inactive fg helper")
            return
        }

        // getAndSet makes this end the start of the next span, so spans never overlap. A zero or
        // negative span is not logged.
        val startTimestamp = latestActiveAt.getAndSet(endTimestamp)
        if (endTimestamp > startTimestamp) {
            logUserEngagement(endTimestamp - startTimestamp)
            preferencesManager.totalDurationFgEvent = 0
        }
    }

    private fun userInactive() {
        val currentAt = SystemClock.elapsedRealtime()
        userEngagement(currentAt)

        disposable?.dispose()
        disposable = null
    }

    internal fun ensureInitialized() {
        if (initialized.compareAndSet(false, true)) {
            val currentAt = SystemClock.elapsedRealtime()
            // The span is clamped to at least 1 ms. A saved 20000 plus 300 ms since construction
            // reports 20300. The saved value is cleared first so it is not counted twice.
            max(1L, currentAt - latestActiveAt.getAndSet(currentAt)).let {
                val totalFgEventDuration = (preferencesManager.totalDurationFgEvent ?: 0L) + it
                preferencesManager.totalDurationFgEvent = 0

                if (totalFgEventDuration > 0) {
                    logUserEngagement(totalFgEventDuration)
                }
            }
        }
    }

    fun start() {
        userActive()
    }

    fun stop() {
        userInactive()
    }

    companion object {
        private const val FG_RECORD_INTERVAL_SECOND: Long = 5
        private const val FG_REPORT_INTERVAL_MILLIS: Long = 60000
        /**
         * Shared by all instances, so ticks run one at a time on one thread.
         */
        private val scheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    }
}
