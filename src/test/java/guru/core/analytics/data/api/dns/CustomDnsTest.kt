/*
 * Checks the order in which CustomDns answers a lookup: the system resolver, then a DNS-over-HTTPS
 * JSON answer, then the upload IPs passed in, then a persisted cache. A loopback HTTP server
 * serves the DNS-over-HTTPS answers from a mutable map, so records can be removed part-way
 * through, and it is stopped before the last lookup.
 */
package guru.core.analytics.data.api.dns

import com.sun.net.httpserver.HttpServer
import guru.core.analytics.data.api.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class CustomDnsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun fallsBackFromSystemToDnsOverHttpsToUploadIpsAndCache() {
        // Plays the DNS-over-HTTPS JSON API on loopback; names starting with '[' fail the system resolver locally.
        val records = ConcurrentHashMap(mapOf("[collector" to "127.0.0.2"))
        // Port 0 lets the OS pick a free port. The server is stopped in the finally block, so the
        // last lookup finds nothing listening.
        val doh = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/resolve") { ex ->
                val name = ex.requestURI.query.removePrefix("name=")
                // Type 1 is an A record in the DNS-over-HTTPS JSON format. A name with no entry
                // gets "{}", which has no Answer at all.
                val body = records[name]?.let { """{"Answer":[{"name":"$name","type":1,"data":"$it"}]}""" } ?: "{}"
                ex.sendResponseHeaders(200, body.length.toLong())
                ex.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        // The handler strips only a leading "name=" from the query, so it expects the query to be
        // exactly name=<host>.
        ServiceLocator.googleDnsBaseUrl = "http://127.0.0.1:${doh.address.port}/"
        // Each call builds a new CustomDns, so any answer that carries over from one call to the
        // next has to come from state outside the instance.
        fun lookup(host: String, ips: List<String>?) = CustomDns(app, ips).lookup(host).map { it.hostAddress }
        try {
            assertEquals(listOf("127.0.0.1"), lookup("127.0.0.1", listOf("127.0.0.9")))
            // "[collector" fails the system resolver, so the result is the DNS-over-HTTPS record
            // alone, again without the upload IP.
            assertEquals(listOf("127.0.0.2"), lookup("[collector", listOf("127.0.0.9")))
            records.clear()
            assertEquals(listOf("127.0.0.9", "127.0.0.2"), lookup("[collector", listOf("127.0.0.9")))
            // With no record, no upload IPs and no earlier answer for "[other", the lookup throws.
            assertThrows(UnknownHostException::class.java) { lookup("[other", null) }
        } finally {
            doh.stop(0)
        }
        // Offline: the DNS-over-HTTPS call can't connect, and the persisted cache still answers.
        assertEquals(listOf("127.0.0.2"), lookup("[collector", null))
    }
}
