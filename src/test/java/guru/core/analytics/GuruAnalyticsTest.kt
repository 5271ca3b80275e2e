/*
 * Tests GuruAnalytics end to end in one process: a single lazily built instance uploads to a local
 * collector server, and helpers poll the collector's received bodies while draining the main
 * looper. The tests cover the automatic session and init events, uploads continuing after the
 * database refuses deletes, and name validation. They also cover forced-upload triggers, holding
 * events while uploads are disabled, and the codes, statistics, audit and logs reported. Tests
 * that change upload state restore it in finally, so later tests keep uploading to the shared
 * collector.
 */
package guru.core.analytics

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import collector.CollectorServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.impl.EventSink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipFile

/** GuruAnalytics initializes once per process, so the tests share one instance and one collector. */
object Shared {
    val app = RuntimeEnvironment.getApplication()!!
    val collector = CollectorServer(print = false).start()
    /**
     * Filled by the event handler callback and read while tests wait, so a copy-on-write list is
     * used.
     */
    val codes = CopyOnWriteArrayList<Int?>()
    val analytics: GuruAnalytics by lazy {
        connectNetwork()
        // A fourth session already ran today.
        PreferencesManager.getInstance(app).sessionDate = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // Today's date with a count of 4 makes the session started at build the fifth, which a
        // test checks as session_number 5.
        PreferencesManager.getInstance(app).sessionCount = 4
        // Uploads every second with no periodic work scheduled; Cronet is requested, and the lazy
        // value is only ready once its failure code has been seen.
        GuruAnalytics.Builder(app)
            .setUploadEventBaseUrl(collector.baseUrl)
            .setUploadPeriodInSeconds(1)
            .isInitPeriodicWork(false)
            .isEnableCronet(true)
            .setEventHandlerCallback { code, _ -> codes.add(code) }
            .build()
            // Cronet's outcome arrives on the main looper, which Robolectric clears after each test.
            .also { waitFor<List<Int?>>({ codes.toList() }) { AnalyticsCode.CRONET_INIT_FAIL.code in it } }
    }
}

/** Gives the default network the internet capability, as on a connected device (Robolectric resets it each test). */
fun connectNetwork() {
    val cm = Shared.app.getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    // Sets the capabilities on whichever network is currently active.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Waits up to 30 s for [done], running the main looper meanwhile; returns the last value. */
fun <T> waitFor(value: () -> T, done: (T) -> Boolean): T {
    // After 30 s the last value is returned whether or not done holds, leaving the caller's
    // assertion to fail.
    val deadline = System.currentTimeMillis() + 30_000
    while (true) {
        // Idling first runs pending main-looper work, such as callbacks, before each check; the
        // 100 ms sleep gives background uploads time to progress.
        shadowOf(Looper.getMainLooper()).idle()
        val v = value()
        if (done(v) || System.currentTimeMillis() > deadline) return v
        Thread.sleep(100)
    }
}

/** Events received by the collector, waiting until [until] holds. */
fun receivedEvents(collector: CollectorServer, until: (List<JsonObject>) -> Boolean) = waitFor({
    // Each collector body is one upload whose events array is flattened, so the list covers every
    // upload so far.
    collector.bodies.flatMap { b -> JsonParser.parseString(b).asJsonObject["events"].asJsonArray.map { it.asJsonObject } }
}, until)

fun List<JsonObject>.names() = map { it["event_name"].asString }

@RunWith(RobolectricTestRunner::class)
class GuruAnalyticsTest {
    @Test
    fun logsEventsAndUploadsThemToTheCollector() {
        val analytics = Shared.analytics
        connectNetwork()
        analytics.setUid("u1")
        analytics.setUserProperty("level", "3")
        analytics.logEvent("levelUp", params = mapOf("stage" to 2))

        val events = receivedEvents(Shared.collector) { "levelUp" in it.names() }
        val byName = events.associateBy { it["event_name"].asString }
        assertTrue(byName.keys.toString(), byName.keys.containsAll(listOf(
            "levelUp", "session_start", "first_open", "guru_sdk_init", "guru_sdk_init_complete",
            "session_active", "guru_engagement")))
        val levelUp = byName.getValue("levelUp")
        assertEquals(2, levelUp["params"].asJsonObject["stage"].asInt)
        assertEquals("u1", levelUp["ids"].asJsonObject["uid"].asString)
        assertEquals("3", levelUp["user_properties"].asJsonObject["level"].asString)
        assertEquals(5, byName.getValue("session_start")["params"].asJsonObject["session_number"].asInt)
        // The init event records the collector's host, 127.0.0.1.
        assertEquals("127.0.0.1", byName.getValue("guru_sdk_init")["params"].asJsonObject["host"].asString)
    }

    @Test
    fun uploadsGoOnAfterDeletingSentRowsFails() {
        val analytics = Shared.analytics
        connectNetwork()
        val db = GuruAnalyticsDatabase.getInstance().writableDatabase
        // The trigger aborts every DELETE on events, so rows stay after being sent; the test then
        // checks that a later event is still uploaded.
        db.execSQL("CREATE TRIGGER keep_rows BEFORE DELETE ON events BEGIN SELECT RAISE(ABORT, 'kept'); END")
        try {
            analytics.logEvent("sentButKept", options = AnalyticsOptions(0))
            receivedEvents(Shared.collector) { "sentButKept" in it.names() }
            analytics.logEvent("nextOne", options = AnalyticsOptions(0))
            assertTrue("nextOne" in receivedEvents(Shared.collector) { "nextOne" in it.names() }.names())
        } finally {
            // Dropped in finally, since the database is shared with the remaining tests.
            db.execSQL("DROP TRIGGER keep_rows")
        }
    }

    @Test
    fun rejectsInvalidEventAndPropertyNames() {
        val analytics = GuruAnalytics.INSTANCE
        // Empty, a leading digit, a hyphen, 129 characters and the name test are all rejected.
        listOf("", "1st", "bad-name", "a".repeat(129), "test").forEach { name ->
            assertThrows(name, IllegalArgumentException::class.java) { analytics.logEvent(name) }
        }
        // A 25-character property key is rejected.
        assertThrows(IllegalArgumentException::class.java) { analytics.setUserProperty("k".repeat(25), "v") }
    }

    @Test
    fun priorityZeroAndEvery32ndEventForceAnUpload() {
        val analytics = Shared.analytics
        // Waits for the dispatcher, so the subscription below sees the triggers these events
        // cause.
        while (!GuruAnalyticsAudit.eventDispatcherStarted) Thread.sleep(50)
        val triggers = EventSink.forceFlowable.filter { it == "EMERGENCE" || it == "DELIVERED" }.test()
        // With the count at 30, count32 becomes the 32nd event and gives DELIVERED; the priority 0
        // event gives EMERGENCE after it.
        PreferencesManager.getInstance(Shared.app).eventCountAll = 30
        analytics.logEvent("count31")
        analytics.logEvent("count32")
        analytics.logEvent("urgent", options = AnalyticsOptions(0))
        triggers.awaitCount(2)
        triggers.assertValues("DELIVERED", "EMERGENCE")
    }

    @Test
    fun disabledUploadHoldsEventsUntilEnabledThenFollowsTheNewBaseUrl() {
        val analytics = Shared.analytics
        val second = CollectorServer(print = false).start()
        connectNetwork()
        try {
            analytics.setEnableUpload(false)
            Thread.sleep(1000)
            analytics.logEvent("held", options = AnalyticsOptions(0))
            Thread.sleep(3000)
            // The predicate true returns at once, giving what the first collector holds after
            // three seconds at a one-second upload period.
            assertFalse("held" in receivedEvents(Shared.collector) { true }.names())
            // The base URL changes before uploads are re-enabled, so the held event goes to the
            // second collector.
            analytics.setUploadEventBaseUrl(Shared.app, second.baseUrl)
            analytics.setEnableUpload(true)
            assertTrue("held" in receivedEvents(second) { "held" in it.names() }.names())
        } finally {
            analytics.setUploadEventBaseUrl(Shared.app, Shared.collector.baseUrl)
            analytics.setEnableUpload(true)
            second.stop()
        }
    }

    @Test
    fun reportsStateToListenersAuditStatisticsAndLogs() {
        val analytics = Shared.analytics
        connectNetwork()
        // The predicate ignores the events and waits for an upload success code, with the looper
        // drained meanwhile.
        receivedEvents(Shared.collector) { AnalyticsCode.UPLOAD_SUCCESS.code in Shared.codes }
        assertTrue(AnalyticsCode.STATE_INITIALIZED.code in Shared.codes)
        // No Play services here: Cronet's install fails and uploads go through plain OkHttp.
        assertTrue(Shared.codes.toString(), AnalyticsCode.CRONET_INIT_FAIL.code in Shared.codes)
        assertTrue(analytics.eventsStatics.uploaded > 0)
        assertTrue(analytics.snapshotAnalyticsAudit().contains("\"initialized\":true"))
        val zip = analytics.zipLogs(Shared.app)!!
        assertTrue(ZipFile(zip).use { it.size() } > 0)
        analytics.clearStatistic(Shared.app)
        // clearStatistic resets the statistics to a default EventStatistic.
        assertEquals(EventStatistic(), analytics.eventsStatics)
    }
}
