package guru.core.analytics

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import collector.CollectorServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import guru.core.analytics.handler.AnalyticsCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.CopyOnWriteArrayList

/** Gives the default network the internet capability, as a connected device has. */
fun connectNetwork() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Events received by the collector, waiting until [until] holds or 30 s pass. */
fun receivedEvents(collector: CollectorServer, until: (List<JsonObject>) -> Boolean): List<JsonObject> {
    val deadline = System.currentTimeMillis() + 30_000
    while (true) {
        val events = collector.bodies.flatMap { b ->
            JsonParser.parseString(b).asJsonObject["events"].asJsonArray.map { it.asJsonObject }
        }
        if (until(events) || System.currentTimeMillis() > deadline) return events
        Thread.sleep(100)
    }
}

@RunWith(RobolectricTestRunner::class)
class GuruAnalyticsTest {
    @Test
    fun logsEventsAndUploadsThemToTheCollector() {
        connectNetwork()
        val collector = CollectorServer(print = false).start()
        val codes = CopyOnWriteArrayList<Int?>()
        val analytics = GuruAnalytics.Builder(RuntimeEnvironment.getApplication())
            .setUploadEventBaseUrl(collector.baseUrl)
            .setUploadPeriodInSeconds(1)
            .isInitPeriodicWork(false)
            .setEventHandlerCallback { code, _ -> codes.add(code) }
            .build()
        analytics.setUid("u1")
        analytics.setUserProperty("level", "3")
        analytics.logEvent("levelUp", params = mapOf("stage" to 2))

        val events = receivedEvents(collector) { list ->
            list.any { it["event_name"].asString == "levelUp" } && AnalyticsCode.UPLOAD_SUCCESS.code in codes
        }
        collector.stop()
        val byName = events.associateBy { it["event_name"].asString }
        assertTrue(byName.keys.toString(), byName.keys.containsAll(listOf(
            "levelUp", "session_start", "first_open", "guru_sdk_init", "guru_sdk_init_complete",
            "session_active", "guru_engagement")))
        val levelUp = byName.getValue("levelUp")
        assertEquals(2, levelUp["params"].asJsonObject["stage"].asInt)
        assertEquals("u1", levelUp["ids"].asJsonObject["uid"].asString)
        assertEquals("3", levelUp["user_properties"].asJsonObject["level"].asString)
        assertEquals(1, byName.getValue("session_start")["params"].asJsonObject["session_number"].asInt)
        assertTrue(AnalyticsCode.STATE_INITIALIZED.code in codes)
        assertTrue(analytics.eventsStatics.uploaded > 0)
        assertTrue(analytics.snapshotAnalyticsAudit().contains("\"initialized\":true"))
    }
}
