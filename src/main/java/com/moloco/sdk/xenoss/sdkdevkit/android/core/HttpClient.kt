package com.moloco.sdk.xenoss.sdkdevkit.android.core

import okhttp3.OkHttpClient
import org.koin.core.scope.Scope

/**
 * The SDK's shared HTTP client.
 */
internal fun Scope.httpClient(): OkHttpClient = get()
