/*
 * Runs one WorkManager upload pass for stored analytics events. It plants the persistent log tree
 * once per process and stops early when forceUpload reports true. Otherwise it initializes the
 * event database and EventInfoStore and builds a repository from saved preferences, which also
 * writes ServiceLocator's shared DNS and IP settings. An EventEngine then validates stored events
 * before uploading them.
 */
package guru.core.analytics.impl

import android.content.Context
import android.net.Uri
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.api.GuruRepository
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.api.dns.DnsMode
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.log.PersistentTree
import io.reactivex.Single
import timber.log.Timber

/**
 * Runs one upload pass in the background; every path, including errors, ends in Result.success(), so the
 * pass itself never reports a failure.
 */
class AnalyticsWorker(val context: Context, workerParams: WorkerParameters) : RxWorker(context.applicationContext, workerParams) {

    companion object {
        const val WORKER_NAME = "AnalyticsUploader"
        const val WORKER_TAG = "AnalyticsUploader"
    }

    /**
     * A stored base URL is used only if its scheme starts with "http", so both http and https
     * pass. A missing, non-http or unparsable URL falls through to the default repository, and
     * only that fallback path applies the stored IP list.
     */
    private fun buildGuruRepository(context: Context): GuruRepository {
        val preferencesManager = PreferencesManager.getInstance(context)

        val dnsMode = preferencesManager.dnsMode ?: DnsMode.DEFAULT
        ServiceLocator.dnsMode = dnsMode

        val baseUrl = preferencesManager.uploadEventBaseUrl
        Timber.tag("AnalyticsWorker").i("baseUrl: $baseUrl useCompositeDns: $dnsMode")

        if (baseUrl != null) {
            try {
                if (Uri.parse(baseUrl).scheme?.startsWith("http") == true) {
                    return ServiceLocator.provideGuruRepository(context, Uri.parse(baseUrl))
                }
            } catch (t: Throwable) {
                Timber.w("[Worker] Invalid base url: $baseUrl")
            }
        }

        // The list is stored as one '|'-joined string, so "a|b" becomes [a, b]. A null preference
        // leaves ServiceLocator.uploadIpAddress as it was.
        val serverIps = preferencesManager.uploadIpAddressList?.split("|")
        if (!serverIps.isNullOrEmpty()) {
            ServiceLocator.uploadIpAddress = serverIps
        }

        return ServiceLocator.provideGuruRepository(context)
    }

    override fun createWork(): Single<Result> {
        // Plant the persistent log tree only once per process
        if (GuruAnalyticsImpl.timberPlanted.compareAndSet(false, true)) {
            Timber.plant(PersistentTree(context, true))
        }

        // When this is true the pass ends here, with no database setup and no engine.
        val forceUpload = GuruAnalytics.INSTANCE.forceUpload("AnalyticsWorker")
        Timber.d("OnWork..forceUpload:$forceUpload")
        if (forceUpload) {
            return Single.just(Result.success())
        } else {
            GuruAnalyticsDatabase.initialize(context)
            EventInfoStore.initialize(context)
            Timber.d("OnWork..initialized")
        }

        val engine = EventEngine(context, guruRepository = buildGuruRepository(context))

        // validateEvents yields the deleted and reset counts. flatMap starts uploadEvents(500)
        // only after it succeeds, and toList collects each upload emission, so the Single
        // completes when the upload stream ends.
        return engine.validateEvents()
            .doOnSuccess { p ->
                Timber.d("validateEvents deleted:${p.first} reset:${p.second}")
            }
            .toFlowable()
            .flatMap {
                engine.uploadEvents(500)
            }.map {
                true
            }.toList().map {
                Result.success()
            }.onErrorReturn {
                Result.success()
            }
    }
}
