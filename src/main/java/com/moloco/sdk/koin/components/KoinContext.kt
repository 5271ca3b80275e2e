package com.moloco.sdk.koin.components

import android.content.Context
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.koin.modules.CoreKoinModule
import com.moloco.sdk.koin.modules.DataKoinModule
import com.moloco.sdk.koin.modules.EventsKoinModule
import com.moloco.sdk.koin.modules.ServiceKoinModule
import com.moloco.sdk.koin.modules.analyticsModule
import com.moloco.sdk.koin.modules.initModule
import com.moloco.sdk.koin.modules.publisherModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.dsl.koinApplication

/**
 * Main Koin context that holds Moloco-specific Koin instance.
 */
internal object KoinContext {

    /**
     * Android context of publisher's app.
     */
    private lateinit var appContext: Context

    /**
     * Initialize KoinContext with publisher-based context.
     */
    internal fun init(appContext: Context) {
        // A second call is logged but not rejected; the stored context is replaced, yet a Koin
        // instance already built keeps the old one.
        if (this::appContext.isInitialized) {
            MolocoLogger.error("MolocoSDKKoinContext", "Already initialized!")
        }

        // Only the application context is kept, so an Activity passed in is not held beyond its
        // lifetime.
        this.appContext = appContext.applicationContext
    }

    /**
     * Koin instance with Moloco-specific modules inside, created on first access.
     * If [appContext] is not initialized, it throws [UninitializedPropertyAccessException].
     */
    internal val koinApp: Koin by lazy {
        // Built once on first read and never rebuilt, so init must run before any access or this
        // throws UninitializedPropertyAccessException.
        koinApplication {
            // Setup Koin Context
            androidContext(appContext)

            // Call core module for SDK internal use.
            modules(CoreKoinModule.getModule())

            // Call data module for SDK internal use.
            modules(DataKoinModule.getModule())
            // Call storage module for SDK internal use.
            modules(DataKoinModule.getStorageModule())

            // Module lists are loaded in this order; a later module declaring the same type
            // overrides or conflicts with an earlier one, so reordering can change which
            // definition is resolved.
            modules(ServiceKoinModule.getModule())
            // Call event module for SDK internal use.
            modules(EventsKoinModule.getModule())

            modules(initModule, publisherModule)
            modules(analyticsModule)
        }.koin
    }
}
