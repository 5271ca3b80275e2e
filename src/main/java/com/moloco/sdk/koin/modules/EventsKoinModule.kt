/*
 * Registers the app lifecycle tracker service as one Koin instance, built on first request and
 * shared afterwards.
 */
package com.moloco.sdk.koin.modules

import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Koin module of the app lifecycle events.
 */
internal object EventsKoinModule {
    fun getModule(): Module = module {
        singleOf(::AppLifecycleTrackerService)
    }
}
