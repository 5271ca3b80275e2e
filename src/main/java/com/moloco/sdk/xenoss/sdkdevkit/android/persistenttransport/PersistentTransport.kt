/*
 * Sends fire-and-forget GET requests through OkHttp's async queue, logging failures and closing
 * responses. Both Koin scope helpers return the same lazily built transport, so all callers share
 * one client.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport

import com.moloco.sdk.internal.MolocoLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.koin.core.scope.Scope
import java.io.IOException

/**
 * Sends a request to a URL.
 */
public interface HttpRequestClient {
    public fun send(url: String)
}

/**
 * Sends GET requests in the background; the caller never waits for the answer.
 */
public class PersistentTransport internal constructor(private val client: OkHttpClient) : HttpRequestClient {
    override fun send(url: String) {
        // enqueue returns at once; the callback runs later on an OkHttp worker thread.
        client.newCall(Request.Builder().url(url).get().build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                MolocoLogger.error("PersistentTransport", "send($url)", e)
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is never read; closing the response frees its connection for reuse.
                response.close()
            }
        })
    }
}

/**
 * The process-wide transport.
 */
public object PersistentTransports {
    /**
     * Built on the first get() with its own default client, separate from the OkHttpClient
     * registered in Koin.
     */
    private val transport by lazy { PersistentTransport(OkHttpClient()) }

    public fun get(): PersistentTransport = transport
}

internal fun Scope.persistentTransport(): PersistentTransport = PersistentTransports.get()

internal fun Scope.persistentAnalyticsTransport(): PersistentTransport = PersistentTransports.get()
