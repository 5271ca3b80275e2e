/*
 * Provides two Koin modules. The first registers the app and device information singletons; the
 * second registers the SDK's storage, with the mref store bound to a DataStoreService-backed
 * implementation.
 */
package com.moloco.sdk.koin.modules

import com.moloco.sdk.internal.services.AppInfoService
import com.moloco.sdk.internal.services.DataStoreService
import com.moloco.sdk.internal.services.DeviceInfoService
import com.moloco.sdk.internal.services.DeviceMessage
import com.moloco.sdk.internal.services.usertracker.DataStoreMrefStore
import com.moloco.sdk.internal.services.usertracker.MrefStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Koin modules of the app and device data and of the SDK's storage.
 */
internal object DataKoinModule {
    fun getModule(): Module = module {
        singleOf(::AppInfoService)
        singleOf(::DeviceInfoService)
        singleOf(::DeviceMessage)
    }

    fun getStorageModule(): Module = module {
        // androidContext() needs the context given when Koin was started; resolving this without
        // one fails.
        single { DataStoreService(androidContext()) }
        // Bound to the MrefStore interface, so callers ask for MrefStore; get() supplies the
        // DataStoreService singleton above.
        single<MrefStore> { DataStoreMrefStore(get()) }
    }
}
