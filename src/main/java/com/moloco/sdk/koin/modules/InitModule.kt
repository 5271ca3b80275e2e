/*
 * Registers the Koin singletons used during SDK initialization, so each is built at most once per
 * Koin container and then shared. The app-info combiner, the init tracker, the init data service
 * and the init single-call wrapper are all resolved lazily on first lookup. InitService pulls
 * device, app and user-tracker services from the graph; those must be registered by other loaded
 * modules or its first lookup fails.
 */
package com.moloco.sdk.koin.modules

import com.moloco.sdk.internal.CombinedAppInfoService
import com.moloco.sdk.internal.CombinedAppInfoServiceImpl
import com.moloco.sdk.internal.applicationPackageName
import com.moloco.sdk.internal.services.AppInfoService
import com.moloco.sdk.internal.services.DeviceInfoService
import com.moloco.sdk.internal.services.init.InitData
import com.moloco.sdk.internal.services.init.InitService
import com.moloco.sdk.internal.services.init.InitServiceSingle
import com.moloco.sdk.internal.services.init.InitServiceSingleApi
import com.moloco.sdk.internal.services.init.InitTracker
import com.moloco.sdk.internal.services.init.InitTrackingApi
import com.moloco.sdk.internal.services.usertracker.UserTrackerService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.httpClient
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.persistentTransport
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Koin dependency injection module for Init.
 */
internal val initModule = module {
    // combinedAppInfo
    singleOf(::CombinedAppInfoServiceImpl) {
        // The single CombinedAppInfoServiceImpl is also resolvable by its interface type.
        bind<CombinedAppInfoService>()
    }
    // InitTracker
    single<InitTracker> {
        // The endpoint string is passed with its region placeholder still in place, together with
        // the app package name and a persistent transport.
        InitTrackingApi(
            "https://noti-{{region}}.ads-service.example/sdk/init",
            applicationPackageName(),
            persistentTransport()
        )
    }
    // InitData
    single<InitData> {
        // Constructor dependencies are resolved when this singleton is first requested; the string
        // and numeric arguments are fixed here.
        InitService(
            get<DeviceInfoService>(),
            get<AppInfoService>(),
            get<UserTrackerService>(),
            "2.3.0",
            "https://sdkapi.dsp-api.example/v2/init",
            5000L,
            httpClient()
        )
    }
    // InitServiceSingle
    singleOf(::InitServiceSingle) {
        // The shared InitServiceSingle is exposed under InitServiceSingleApi, and Koin resolves
        // its constructor parameters.
        bind<InitServiceSingleApi>()
    }
}
