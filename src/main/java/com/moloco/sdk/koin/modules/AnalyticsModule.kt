/*
 * Registers the analytics and app-lifecycle bindings with Koin. Every entry here is a factory, so
 * each lookup builds a fresh object. Resolving an AppLifecycleTracker also resolves a new
 * background-then-foreground listener and pairs it with the process lifecycle.
 */
package com.moloco.sdk.koin.modules

import androidx.lifecycle.ProcessLifecycleOwner
import com.moloco.sdk.internal.services.AppLifecycleTracker
import com.moloco.sdk.internal.services.AppLifecycleTrackerImpl
import com.moloco.sdk.internal.services.SingleObserverBackgroundThenForegroundAnalyticsListener
import com.moloco.sdk.internal.services.analytics.AnalyticsService
import com.moloco.sdk.internal.services.analytics.AnalyticsServiceImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.SdkBackendApi
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.persistentAnalyticsTransport
import org.koin.core.module.dsl.factoryOf
import org.koin.dsl.module

internal val analyticsModule = module {
    // A new AnalyticsServiceImpl is built per lookup, and persistentAnalyticsTransport() is called
    // again each time.
    factory<AnalyticsService> {
        AnalyticsServiceImpl(
            persistentAnalyticsTransport(),
            get<CustomUserEventBuilderService>(),
            get<SdkBackendApi>()
        )
    }
    factoryOf(::SingleObserverBackgroundThenForegroundAnalyticsListener)
    // Because the listener binding is also a factory, each tracker gets its own listener instance,
    // attached to the single process-wide lifecycle.
    factory<AppLifecycleTracker> {
        AppLifecycleTrackerImpl(
            ProcessLifecycleOwner.get().lifecycle,
            get<SingleObserverBackgroundThenForegroundAnalyticsListener>()
        )
    }
}
