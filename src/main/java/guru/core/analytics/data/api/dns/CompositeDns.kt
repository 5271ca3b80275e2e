/*
 * Resolves hostnames by trying DNS-over-HTTPS against dns.google first and then the candidate IP
 * list, and returns the first result that comes back. Both resolvers are built lazily under
 * synchronization on first use. setCandidateIpAddress replaces the candidate list on that shared
 * instance for later lookups. Each successful lookup is logged, stored in
 * GuruAnalyticsAudit.serverIp and reported to EventHandler.
 */
package guru.core.analytics.data.api.dns

import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import okhttp3.Cache
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps
import timber.log.Timber
import java.io.File
import java.net.InetAddress
import java.net.UnknownHostException

class CompositeDns(
    val ipAddress: List<String>? = null
) : Dns {

    private val candidateDns by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CandidateDns(ipAddress)
    }

    private val lookupService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Order matters here: the candidate resolver comes second, and it in turn falls back to
        // the system resolver.
        listOf<((String)->List<InetAddress>) >(
            { hostname-> dnsOverHttps.lookup(hostname) },
            { hostname -> candidateDns.lookup(hostname) }
        )
    }

    private val googleDns by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        GoogleDns()
    }

    private val dnsOverHttps by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val cacheSize = 10 * 1024 * 1024 // 10 MiB

        // The DoH client caches its responses on disk.
        val dnsCache = Cache(File("cacheDir", "dnscache"), cacheSize.toLong())
        val dnsClient = OkHttpClient.Builder()
            .cache(dnsCache)
            .build()
        DnsOverHttps.Builder().client(dnsClient)
            .url("https://dns.google/dns-query".toHttpUrl())
            .bootstrapDnsHosts(
                InetAddress.getByName("8.8.4.4"),
                InetAddress.getByName("8.8.8.8")
            )
            .build()
    }

    companion object{
        @JvmStatic
        val tag = "CompositeDns"
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        var err : UnknownHostException? = null
        // Resolvers are tried in order; only UnknownHostException moves on to the next one.
        lookupService.forEachIndexed { index, item ->
            try {
                val ipList = item(hostname)
                Timber.tag(tag).i("lookup: $hostname, depth: $index, ipList: $ipList")
                // This is overwritten on every successful lookup, so it holds the result for the
                // most recent hostname.
                GuruAnalyticsAudit.serverIp = ipList.toString()
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_LOOKUP,"[Composite($index)]:$ipList")
                return ipList
            } catch (e: UnknownHostException) {
                // Only the first failure is kept, so when all resolvers fail the DoH error is the
                // one thrown.
                if (err==null) {
                    err = e
                }
            }

        }
        // This is reached only when every resolver threw UnknownHostException; any other exception
        // leaves the loop at once.
        throw err ?: UnknownHostException("Broken dns lookup of $hostname")
    }

    /**
     * Calling this creates candidateDns if it has not been built yet.
     */
    fun setCandidateIpAddress(list: List<String>? = null) {
        candidateDns.setIpAddress(list)
    }

}
