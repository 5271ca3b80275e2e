/*
 * Resolves hostnames only through the HTTP resolve endpoint at dns.google.com, with no system
 * fallback and no cache. On first lookup it lazily builds the logging interceptor, then the OkHttp
 * client, then the Retrofit API, each depending on the previous one. Answers are filtered and
 * converted as in CustomDns.
 */
package guru.core.analytics.data.api.dns

import guru.core.analytics.data.api.logging.Level
import guru.core.analytics.data.api.logging.LoggingInterceptor
import guru.core.analytics.utils.GsonUtil
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

internal class GoogleDns : Dns {

    private val loggingInterceptor: LoggingInterceptor by lazy {
        LoggingInterceptor.Builder()
            .setLevel(Level.BASIC)
            .log(Platform.INFO)
            .request("DnsRequest")
            .response("DnsResponse")
            .build()
    }

    /**
     * This client resolves dns.google.com with OkHttp's default resolver, not with this class.
     * Each connect, read and write is allowed 90 seconds.
     */
    private val googleDnsOkHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    private val googleDnsApi: GoogleDnsApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Retrofit.Builder()
            .baseUrl("https://dns.google.com/")
            .client(googleDnsOkHttpClient)
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
            .build()
            .run { GoogleDnsApi.Creator.newInstance(this) }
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
     * Blocks the calling thread for the HTTP call, and network or parse errors from ip() propagate
     * unchanged. It throws UnknownHostException when the answer is null, has no type-1 entries, or
     * has no convertible address.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        runBlocking {
            googleDnsApi.ip(hostname).answer?.filter { it.type == 1 }?.mapNotNull { it.data }
        }?.let {
            if (it.isNotEmpty()) {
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
}
