/*
 * Runs EventEngine directly against the analytics database and a local collector server. Rows are
 * added through the DAO, uploadEvents sends them in batches of 25, and validateEvents tidies the
 * table. Each test starts from an empty table, with uploads by the shared GuruAnalytics instance
 * turned off until the test ends.
 */
package guru.core.analytics

import android.net.Uri
import collector.CollectorServer
import com.google.gson.JsonParser
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.impl.EventEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventEngineTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao by lazy { GuruAnalyticsDatabase.getInstance().eventDao() }
    private val now = System.currentTimeMillis()

    private fun engine(baseUrl: String) =
        EventEngine(app, 25, guruRepository = ServiceLocator.provideGuruRepository(app, Uri.parse(baseUrl)))

    private fun add(name: String, at: Long = now, priority: Int = 10) =
        dao.addEvent(EventEntity(name, "{\"event_name\":\"$name\"}", at, priority))

    @Before
    fun emptyStore() {
        // A running engine of another test must not take these rows.
        GuruAnalytics.INSTANCE.setEnableUpload(false)
        GuruAnalyticsDatabase.initialize(app)
        // With the largest possible cutoff every stored row counts as expired, so the table starts
        // empty.
        dao.deleteExpiredEvents(Long.MAX_VALUE)
    }

    @After
    fun enableUpload() = GuruAnalytics.INSTANCE.setEnableUpload(true)

    @Test
    fun uploadsInBatchesDeletingSentRowsAndPuttingBackFailedOnes() {
        val collector = CollectorServer(print = false).start()
        (1..60).forEach { add("e$it", at = now + it) }
        add("urgent", at = now + 100, priority = 0)
        // toList().blockingGet() waits until every batch has been attempted.
        engine(collector.baseUrl).uploadEvents(256).toList().blockingGet()
        collector.stop()
        val batches = collector.bodies.map { JsonParser.parseString(it).asJsonObject["events"].asJsonArray }
        // 61 rows in batches of 25 give 25, 25 and 11; the priority 0 row goes first although it
        // was added last.
        assertEquals(listOf(25, 25, 11), batches.map { it.size() })
        assertEquals("urgent", batches[0][0].asJsonObject["event_name"].asString)
        assertEquals(0, dao.loadAndMarkUploadEvents(100).size)

        add("a")
        add("b")
        // The collector is stopped, so this upload fails, and both rows must come back as pending.
        engine(collector.baseUrl).uploadEvents(256).toList().blockingGet()
        assertEquals(listOf("a", "b"), dao.loadAndMarkUploadEvents(100).map { it.event })
    }

    @Test
    fun validationDeletesExpiredRowsAndResetsRowsLeftUploading() {
        add("stuck", priority = 0)
        // Marks the priority 0 row as uploading, as if an upload had stopped partway.
        dao.loadAndMarkUploadEvents(1)
        add("old", at = now - 8 * 86_400_000L)
        add("recent", at = now - 6 * 86_400_000L)
        // One row of each kind: the eight-day-old row is deleted and the stuck row reset, while
        // the six-day-old row stays.
        assertEquals(Pair(1, 1), engine("http://127.0.0.1:1/").validateEvents().blockingGet())
        assertEquals(listOf("stuck", "recent"), dao.loadAndMarkUploadEvents(10).map { it.event })
    }
}
