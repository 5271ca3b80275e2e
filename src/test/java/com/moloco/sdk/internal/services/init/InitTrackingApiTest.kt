/*
 * Checks that init status reports reach a local HTTP server at the URL built from the template.
 * The region fills {{region}}, the package name and status become query parameters, and a failure
 * code is added only when present. Each request path the server sees is queued for the test to
 * read.
 */
package com.moloco.sdk.internal.services.init

import com.moloco.sdk.init.Region
import com.moloco.sdk.internal.Outcome
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransports
import com.sun.net.httpserver.HttpServer
import common.InitData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InitTrackingApiTest {
    private val requests = LinkedBlockingQueue<String>()
    /**
     * Port 0 lets the system pick a free port, which is read back through server.address; replying
     * 200 with length -1 sends no body.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.toString())
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        start()
    }
    private val api = InitTrackingApi(
        "http://127.0.0.1:${server.address.port}/{{region}}/sdk/init",
        "com.example.app",
        PersistentTransports.get(),
    )

    @After
    fun stop() = server.stop(0)

    private fun report(outcome: Outcome<InitData, Int>, region: Region): String? {
        api.reportInitStatus(outcome, region)
        // The request can arrive after reportInitStatus returns, so the test waits up to ten
        // seconds; null means nothing arrived.
        return requests.poll(10, TimeUnit.SECONDS)
    }

    @Test
    fun reportsTheStatusToTheRegionsEndpoint() {
        assertEquals("/us/sdk/init?package_name=com.example.app&status=true", report(Outcome.Success(InitData()), Region.US))
        // INDIA is sent under the asia path, and failure code 7 becomes err_code=7.
        assertEquals("/asia/sdk/init?package_name=com.example.app&status=false&err_code=7", report(Outcome.Failure(7), Region.INDIA))
        // A null failure code leaves err_code out entirely.
        assertEquals("/eu/sdk/init?package_name=com.example.app&status=false", report(Outcome.Failure(null), Region.EU))
    }

    @Test
    fun sendsNothingForARegionWithoutCode() {
        api.reportInitStatus(Outcome.Failure(3), Region.UNKNOWN)
        // The next request the server sees is the one reported after it.
        assertEquals("/us/sdk/init?package_name=com.example.app&status=true", report(Outcome.Success(InitData()), Region.US))
    }
}
