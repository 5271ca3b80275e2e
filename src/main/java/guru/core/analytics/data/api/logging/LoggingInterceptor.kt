/*
 * OkHttp interceptor that logs each call to Timber: before proceeding it writes the method and
 * URL, and after the response it writes the status, URL and elapsed time, adding headers and body
 * by level. Builder holds the level, priority and tags, and the interceptor keeps that same
 * builder and reads its fields on every call. So setters called on a builder after build() still
 * change what an existing interceptor logs.
 */
package guru.core.analytics.data.api.logging

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Writes requests and responses to Timber at the given priority under the request and response tags.
 */
class LoggingInterceptor private constructor(private val builder: Builder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val level = builder.level
        if (level == Level.NONE) {
            return chain.proceed(request)
        }
        val headers = if (level == Level.BASIC) "" else "\n${request.headers}"
        Timber.tag(builder.requestTag).log(builder.priority, "--> ${request.method} ${request.url}$headers")
        val startNs = System.nanoTime()
        val response = chain.proceed(request)
        // Integer division truncates, so 2_499_999 ns is logged as 2ms.
        val tookMs = (System.nanoTime() - startNs) / 1_000_000
        val message = StringBuilder("<-- ${response.code} ${request.url} (${tookMs}ms)")
        if (level != Level.BASIC) message.append("\n").append(response.headers)
        // peekBody copies at most 64 KiB without consuming the response, so the caller still reads
        // the whole body.
        if (level == Level.BODY) message.append("\n").append(response.peekBody(MAX_BODY).string())
        Timber.tag(builder.responseTag).log(builder.priority, message.toString())
        return response
    }

    class Builder {
        internal var level = Level.BASIC
        internal var priority = Log.INFO
        internal var requestTag = "Request"
        internal var responseTag = "Response"

        fun setLevel(level: Level) = apply { this.level = level }

        fun log(priority: Int) = apply { this.priority = priority }

        fun request(tag: String) = apply { requestTag = tag }

        fun response(tag: String) = apply { responseTag = tag }

        fun build() = LoggingInterceptor(this)
    }

    companion object {
        private const val MAX_BODY = 64 * 1024L
    }
}
