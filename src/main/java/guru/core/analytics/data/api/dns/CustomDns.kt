/*
 * Resolves hostnames for OkHttp through a chain of fallbacks: the system resolver, then an HTTP
 * resolve call through GoogleDnsApi, then the configured upload addresses plus addresses cached
 * from earlier lookups, and finally a remote-config step that always throws. When the system
 * resolver or the HTTP call succeeds, its addresses are stored per host in a map that is loaded
 * once from PreferencesManager as JSON and written back whenever that host's address set changes.
 * Every resolved list is recorded in GuruAnalyticsAudit.serverIp and reported as an event.
 */
package guru.core.analytics.data.api.dns

import android.content.Context
import com.google.gson.reflect.TypeToken
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.GsonUtil
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Each entry in uploadIpAddress is offered for every hostname in the cache fallback, ahead of that
 * host's cached addresses.
 */
internal class CustomDns(
    private val context: Context,
    private val uploadIpAddress: List<String>? = null
) : Dns {

    /**
     * This stays null until the first HTTP fallback; provideGoogleDnsApi sets it under a lock and
     * reuses it afterwards.
     */
    @Volatile
    private var googleDnsApi: GoogleDnsApi? = null

    /**
     * Loaded on first access. A blank preference, JSON that fails to parse, or a result that is
     * not a MutableMap each give an empty map, so lookups still work.
     */
    private val cachedHostAddress: MutableMap<String, List<String>> by lazy {
        val hostAddressJson = PreferencesManager.getInstance(context).hostAddressJson
        runCatching {
            if (hostAddressJson.isNullOrBlank()) null else {
                val mapType = object : TypeToken<Map<String, List<String>>>() {}.type
                GsonUtil.gson.fromJson<Map<String, List<String>>>(
                    hostAddressJson,
                    mapType
                ) as? MutableMap<String, List<String>>
            }
        }.getOrNull() ?: mutableMapOf()
    }

    /**
     * Empty lists return early, so a host's cached addresses are never erased. Errors are reported
     * as ERROR_DNS_CACHE instead of thrown, so an otherwise successful lookup still returns its
     * result.
     */
    private fun cacheHostAddress(host: String, newIpList: List<String>) {
        val ipList = newIpList.distinct()
        if (ipList.isEmpty()) return
        try {
            // Lookups on several OkHttp threads update and serialize this one map in turn.
            synchronized(cachedHostAddress) {
                // Order is ignored: a cached [b, a] and a new [a, b] sort to the same list, so
                // nothing is written. A new host has a null oldValue, so it is always stored.
                val oldValue = cachedHostAddress[host]?.sorted()
                // 只有地址集合变化时才写回本地
                if (ipList.sorted() != oldValue) {
                    cachedHostAddress[host] = ipList
                    PreferencesManager.getInstance(context).hostAddressJson =
                        GsonUtil.gson.toJson(cachedHostAddress)
                }
            }
        } catch (e: Exception) {
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_DNS_CACHE, e.message)
        }
    }

    private fun convert(address: String): InetAddress? {
        return runCatching {
            InetAddress.getByAddress(
                address.split(".")
                    .map { it.toInt().toByte() }
                    .toByteArray()
            )
        }.getOrNull()
    }

    /**
     * Duplicates between the upload and cached addresses are kept. Both throw paths give the
     * caller the same UnknownHostException.
     */
    private fun lookupByCacheAndRemote(hostname: String): List<InetAddress> {
        val list = mutableListOf<String>().apply {
            uploadIpAddress?.let { u -> addAll(u) }
            cachedHostAddress[hostname]?.let { c ->
                if (c.isNotEmpty()) {
                    addAll(c)
                }
            }
        }

        return if (list.isNotEmpty()) {
            list.mapNotNull { convert(it) }.let {
                if (it.isNotEmpty()) {
                    it
                } else {
                    throw UnknownHostException("Broken cache dns lookup of $hostname")
                }
            }
        } else {
            throw UnknownHostException("Broken cache dns lookup of $hostname")
        }
    }

    /**
     * Successful strings are cached before conversion. An answer that is null, has no type-1
     * entries, or has no convertible address throws UnknownHostException.
     */
    private fun lookupByGoogleDns(hostname: String): List<InetAddress> {
        val dnsApi = provideGoogleDnsApi(context)
        // Blocks the calling OkHttp thread until the HTTP resolve returns; lookup catches any
        // error from ip() and moves on to the cache.
        runBlocking {
            dnsApi.ip(hostname).answer?.filter { it.type == 1 }?.mapNotNull { it.data }
        }?.let {
            if (it.isNotEmpty()) {
                cacheHostAddress(hostname, it)
                return it.mapNotNull { address -> convert(address) }.let { ar ->
                    if (ar.isNotEmpty()) {
                        ar
                    } else {
                        throw UnknownHostException("Broken Google dns lookup of $hostname")
                    }
                }
            }
        }
        throw UnknownHostException("Broken Google dns lookup of $hostname")
    }

    private fun lookupByRemoteConfig(hostname: String): List<InetAddress> {
        // 没有配置RemoteConfig
        throw UnknownHostException("Broken remote config lookup of $hostname")
    }

    /**
     * Only an UnknownHostException from the system resolver starts the fallback chain; other
     * exceptions propagate. Any exception from the HTTP step moves on to the cache. A cache
     * failure is reported as ERROR_DNS, then lookupByRemoteConfig throws, so lookup fails with
     * UnknownHostException.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        val result: List<InetAddress> = try {
            Dns.SYSTEM.lookup(hostname).also { li ->
                cacheHostAddress(hostname, li.map { it.hostAddress })
            }
        } catch (systemError: UnknownHostException) {
            try {
                lookupByGoogleDns(hostname)
            } catch (googleError: Exception) {
                try {
                    lookupByCacheAndRemote(hostname)
                } catch (cacheError: UnknownHostException) {
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_DNS, cacheError.message)
                    lookupByRemoteConfig(hostname)
                }
            }
        }
        GuruAnalyticsAudit.serverIp = "${result}" // 记录当前使用的服务器IP地址
        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_LOOKUP, "[Custom]:$result")
        return result
    }

    /**
     * The lock makes concurrent first callers share one instance.
     */
    fun provideGoogleDnsApi(context: Context): GoogleDnsApi {
        synchronized(this) {
            return googleDnsApi ?: ServiceLocator.createGoogleDnsApi(context).also { googleDnsApi = it }
        }
    }
}
