/*
 * Background WorkManager job that sends one high-priority session_active event carrying audit
 * counters and stored ids. createWork plants the persistent log tree if not already planted,
 * initializes the event store, derives and serializes the event, then builds a repository from
 * saved preferences before uploading. The result drives listener notification, the
 * EventEngine.sessionActivated flag and the worker result.
 */
package guru.core.analytics.impl

import android.content.Context
import android.net.Uri
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import guru.core.analytics.data.api.GuruRepository
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.api.dns.DnsMode
import guru.core.analytics.data.db.model.EventPriority
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.log.PersistentTree
import guru.core.analytics.utils.ApiParamUtils
import io.reactivex.Single
import timber.log.Timber

/**
 * Uploads a session_active event from a background worker.
 */
class ActiveWorker(val context: Context, workerParams: WorkerParameters) : RxWorker(context.applicationContext, workerParams) {
    companion object {
        const val WORKER_NAME = "SessionActive"
        const val WORKER_TAG = "SessionActive"
    }

    /**
     * Sets the DNS mode on ServiceLocator first, so it applies whichever branch builds the
     * repository.
     */
    private fun buildGuruRepository(): GuruRepository {
        val preferencesManager = PreferencesManager.getInstance(context)
        val dnsMode = preferencesManager.dnsMode ?: DnsMode.DEFAULT
        ServiceLocator.dnsMode = dnsMode

        val baseUrl = preferencesManager.uploadEventBaseUrl
        // A stored URL is used only when its scheme starts with "http", which also admits "https";
        // otherwise, or if parsing throws, the method falls through to the default repository.
        if (baseUrl != null) {
            try {
                val scheme = Uri.parse(baseUrl).scheme
                if (null != scheme && scheme.startsWith("http")) {
                    return ServiceLocator.provideGuruRepository(context, Uri.parse(baseUrl))
                }
            } catch (ignore: Throwable) {
                Timber.w("[Worker] Invalid base url: $baseUrl")
            }
        }

        // The preference is pipe-separated, e.g. "a|b" becomes [a, b]; a null preference leaves
        // ServiceLocator's current addresses unchanged.
        val uploadIpAddress = preferencesManager.uploadIpAddressList?.split("|")
        if (!uploadIpAddress.isNullOrEmpty()) {
            ServiceLocator.uploadIpAddress = uploadIpAddress
        }
        Timber.tag("ActiveWorker").i("baseUrl: $baseUrl useCompositeDns: $dnsMode uploadIpAddress:$uploadIpAddress")
        return ServiceLocator.provideGuruRepository(context)
    }

    override fun createWork(): Single<Result> {
        // The flag is shared with GuruAnalyticsImpl, so only the first caller in the process
        // plants a tree and none is planted twice.
        if (GuruAnalyticsImpl.timberPlanted.compareAndSet(false, true)) {
            Timber.plant(PersistentTree(context, true))
        }
        Timber.d("Active OnWork...")
        // Missing ids become empty strings so the payload holds no nulls for them.
        val params = mapOf(
                "uploaded" to GuruAnalyticsAudit.uploaded,
                "total" to GuruAnalyticsAudit.total,
                "uid" to (EventInfoStore.getId("uid") ?: ""),
                "fid" to (EventInfoStore.getId("firebaseId") ?: ""),
                "method" to "worker",
                "server" to GuruAnalyticsAudit.serverIp,
        )
        val event = EventItem("session_active", "success", params = params)
        // The store is initialized before deriving the event so the derived entity carries stored
        // state.
        EventInfoStore.initialize(context)
        val entity = EventInfoStore.deriveEvent(event, EventPriority.HIGH)
        val events = listOf(entity)
        val json = ApiParamUtils.generateApiParam(events)
        val guruRepository = buildGuruRepository()

        // Upload success maps to a success result, logs the entity locally, notifies listeners and
        // flags the session as active; on error, listeners get the error message and the worker
        // result comes from the error branch.
        return guruRepository.uploadEvents(json)
                .map<Result> { Result.success() }
                .doOnSuccess { Timber.i("active success! $it")
                    EventEngine.logEvent(entity)
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_SESSION_ACTIVE)
                    EventEngine.sessionActivated = true
                }
                .onErrorReturn { Timber.e("active error! $it")
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_SESSION_START_ERROR, it.message)
                    // Retry, not failure, has WorkManager run the job again under its backoff
                    // policy.
                    Result.retry()
                }
    }

}
