/*
 * Registers the core singletons in one Koin module: an OkHttpClient and three services whose
 * constructor dependencies Koin resolves from the same container.
 */
package com.moloco.sdk.koin.modules

import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.SdkBackendApi
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Koin module of the core services: HTTP client, backend API and event builder.
 */
internal object CoreKoinModule {
    fun getModule(): Module = module {
        // Built with the default constructor, so it has no custom timeouts or interceptors.
        single { OkHttpClient() }
        singleOf(::CoreService)
        singleOf(::CustomUserEventBuilderService)
        singleOf(::SdkBackendApi)
    }
}
