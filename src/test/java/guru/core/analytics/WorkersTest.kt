package guru.core.analytics

import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.impl.ActiveWorker
import guru.core.analytics.impl.AnalyticsWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    /**
     * Sets the event upload base URL to the collector's address and calls connectNetwork() before
     * enqueueing, so the worker uploads there. It then polls the request's WorkInfo state through
     * waitFor until isFinished is true (SUCCEEDED, FAILED or CANCELLED) and returns the state
     * waitFor yields, which may be null.
     */
    private fun run(worker: Class<out ListenableWorker>): WorkInfo.State? {
        PreferencesManager.getInstance(Shared.app).uploadEventBaseUrl = Shared.collector.baseUrl
        connectNetwork()
        val request = OneTimeWorkRequest.Builder(worker).build()
        val workManager = WorkManager.getInstance(Shared.app)
        workManager.enqueue(request)
        return waitFor({ workManager.getWorkInfoById(request.id).get()?.state }) { it?.isFinished == true }
    }

    @Test
    fun activeWorkerUploadsSessionActive() {
        assertEquals(WorkInfo.State.SUCCEEDED, run(ActiveWorker::class.java))
        // The predicate passed to receivedEvents looks for an event whose params.method is
        // "worker"; the assertion below also requires that event to be named session_active.
        val events = receivedEvents(Shared.collector) { list -> list.any { it["params"]?.asJsonObject?.get("method")?.asString == "worker" } }
        assertTrue(events.any { it["event_name"].asString == "session_active" && it["params"].asJsonObject["method"].asString == "worker" })
    }

    @Test
    fun analyticsWorkerUploadsStoredEvents() {
        // The database has to be initialized before getInstance(). One row whose JSON names the
        // event "stored" gives AnalyticsWorker something to upload, and the check below looks for
        // that name among the received events.
        GuruAnalyticsDatabase.initialize(Shared.app)
        GuruAnalyticsDatabase.getInstance().eventDao()
            .addEvent(EventEntity("stored", "{\"event_name\":\"stored\"}", System.currentTimeMillis()))
        assertEquals(WorkInfo.State.SUCCEEDED, run(AnalyticsWorker::class.java))
        assertTrue("stored" in receivedEvents(Shared.collector) { "stored" in it.names() }.names())
    }
}
