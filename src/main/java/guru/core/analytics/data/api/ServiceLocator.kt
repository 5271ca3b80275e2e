/*
 * Builds analytics repositories backed by a Retrofit API on a shared upload OkHttpClient. Debug,
 * Cronet, DNS mode and upload IPs are read only when a client is built, so they must be set before
 * provideGuruRepository. Headers are different: the interceptor reads the live map on every
 * request. Repositories are tracked weakly so updateAnalyticsBaseUrl can swap their API.
 */
package guru.core.analytics.data.api

import android.content.Context
import android.net.Uri
import guru.core.analytics.data.api.cronet.CastboxCronetInterceptor
import guru.core.analytics.data.api.dns.CompositeDns
import guru.core.analytics.data.api.dns.CustomDns
import guru.core.analytics.data.api.dns.DnsMode
import guru.core.analytics.data.api.dns.GoogleDns
import guru.core.analytics.data.api.dns.GoogleDnsApi
import guru.core.analytics.data.api.logging.Level
import guru.core.analytics.data.api.logging.LoggingInterceptor
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.utils.GsonUtil
import io.reactivex.schedulers.Schedulers
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Builds the upload client: the DNS of dnsMode, the upload IPs, the header, logging and Cronet
 * interceptors, and the collector base URL.
 */
object ServiceLocator {
    const val DEFAULT_BASE_URL = "https://collect.analytics.example/"

    /**
     * Read only when a client is built. COMPOSITE and GOOGLE select those DNS types; any other
     * value falls back to CustomDns with the upload IPs.
     */
    @DnsMode
    @Volatile
    var dnsMode: Int = DnsMode.DEFAULT

    @Volatile
    var uploadIpAddress: List<String>? = null

    /** Base URL of the Google DNS-over-HTTPS JSON API that CustomDns asks. */
    @Volatile
    var googleDnsBaseUrl: String = "https://dns.google.com/"

    /**
     * A concurrent map, because the interceptor iterates it on OkHttp threads while callers add or
     * remove headers.
     */
    private val headers = ConcurrentHashMap<String, String>()
    private var debug = false
    private var cronet = false
    private var dns: Dns? = null
    private var preloadHost: String? = null
    private var client: OkHttpClient? = null
    /**
     * Weak keys let repositories be collected once callers drop them. The set itself is not
     * thread-safe and is touched only inside synchronized methods.
     */
    private val repositories = Collections.newSetFromMap(WeakHashMap<GuruRepository, Boolean>())

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    /** A null value removes the header. */
    fun addHeaderParam(name: String, value: String?) {
        if (value == null) headers.remove(name) else headers[name] = value
    }

    fun setCronet(enable: Boolean) {
        cronet = enable
    }

    /** Resolves host in the background once the upload DNS exists, so the first upload finds it. */
    @Synchronized
    fun preloadDns(host: String?) {
        preloadHost = host
        preload()
    }

    private fun preload() {
        // Does nothing without a non-blank host and a built DNS. Both preloadDns and
        // provideGuruRepository call this, so the lookup runs once both exist, whichever call
        // comes second.
        val host = preloadHost?.takeIf { it.isNotBlank() } ?: return
        val dns = dns ?: return
        // Runs on an RxJava IO thread so the caller is not blocked; a failure is only logged.
        Schedulers.io().scheduleDirect {
            runCatching { dns.lookup(host) }.onFailure { Timber.w("preloadDns $host failed: $it") }
        }
    }

    private fun createDns(context: Context): Dns = when (dnsMode) {
        DnsMode.COMPOSITE -> CompositeDns(uploadIpAddress)
        DnsMode.GOOGLE -> GoogleDns()
        else -> CustomDns(context.applicationContext, uploadIpAddress)
    }

    private fun createClient(context: Context): OkHttpClient {
        // Stores the DNS for preload and records the mode in the audit object.
        val dns = createDns(context).also { this.dns = it }
        GuruAnalyticsAudit.dnsMode = dnsMode
        val logging = LoggingInterceptor.Builder()
            .setLevel(if (debug) Level.HEADERS else Level.NONE)
            .log(Platform.INFO)
            .request("UploadRequest")
            .response("UploadResponse")
            .build()
        return OkHttpClient.Builder()
            .dns(dns)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val builder = chain.request().newBuilder()
                // header() replaces any header of the same name already on the request, so the
                // configured values win.
                headers.forEach { (name, value) -> builder.header(name, value) }
                chain.proceed(builder.build())
            }
            .addInterceptor(logging)
            .apply { if (cronet) addInterceptor(CastboxCronetInterceptor()) }
            .build()
    }

    private fun createAnalyticsApi(client: OkHttpClient, baseUrl: String): AnalyticsApi {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        return AnalyticsApi.Creator.newInstance(retrofit)
    }

    /**
     * Base URL: baseUri, else the stored upload URL, else the default.
     */
    @Synchronized
    fun provideGuruRepository(context: Context, baseUri: Uri? = null): GuruRepository {
        val baseUrl = baseUri?.toString()
            ?: PreferencesManager.getInstance(context).uploadEventBaseUrl?.takeIf { it.isNotBlank() }
            ?: DEFAULT_BASE_URL
        // Each call builds a new client and DNS and replaces the stored ones. Earlier repositories
        // keep their old client until updateAnalyticsBaseUrl swaps their API.
        val client = createClient(context).also { this.client = it }
        preload()
        return DefaultGuruRepository(createAnalyticsApi(client, baseUrl)).also { repositories.add(it) }
    }

    /** Points every repository handed out at url. */
    @Synchronized
    fun updateAnalyticsBaseUrl(context: Context, url: String) {
        // Reuses the last client, building one only if none exists yet. Repositories are updated
        // in place, so their later requests go to the new URL.
        val api = createAnalyticsApi(client ?: createClient(context).also { client = it }, url)
        repositories.forEach { it.analyticsApi = api }
    }

    /**
     * Uses its own plain client, without the upload DNS, headers or interceptors, and reads
     * googleDnsBaseUrl on every call.
     */
    internal fun createGoogleDnsApi(context: Context): GoogleDnsApi {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(googleDnsBaseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
            .build()
            .run { GoogleDnsApi.Creator.newInstance(this) }
    }
}
