// Stand-in for the analytics collector server (the upload endpoint of guru/core/analytics), which can't be had:
// accepts POST <base>/event, gunzips the JSON body, keeps and prints it, and answers 200.
package collector

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

class CollectorServer(private val port: Int = 0, private val print: Boolean = true) {
    private var server: HttpServer? = null

    /** Every JSON body received, in arrival order. */
    val bodies = CopyOnWriteArrayList<String>()

    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(): CollectorServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange ->
            exchange.use {
                val status = when {
                    it.requestURI.path != "/event" -> 404
                    it.requestMethod != "POST" -> 405
                    else -> {
                        val raw = it.requestBody.readBytes()
                        val gzip = raw.size > 2 && raw[0] == 0x1f.toByte() && raw[1] == 0x8b.toByte()
                        val json = (if (gzip) GZIPInputStream(raw.inputStream()).readBytes() else raw).toString(Charsets.UTF_8)
                        bodies.add(json)
                        if (print) println("collector: POST /event $json")
                        200
                    }
                }
                it.sendResponseHeaders(status, -1)
            }
        }
        server.start()
        this.server = server
        return this
    }

    fun stop() {
        server?.stop(0)
    }
}

/** Runs the stand-in alone: arguments are the port (default 8700). */
fun main(args: Array<String>) {
    val server = CollectorServer(args.firstOrNull()?.toInt() ?: 8700).start()
    println("collector listening on ${server.baseUrl}")
}
