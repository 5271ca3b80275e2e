/*
 * Registers the SDK's services as Koin singletons, plus a factory that builds a new internal SDK
 * object each time it is resolved.
 */
package com.moloco.sdk.koin.modules

import com.moloco.sdk.InitResponse
import com.moloco.sdk.internal.MolocoInternal
import com.moloco.sdk.internal.services.AudioService
import com.moloco.sdk.internal.services.InternalService
import com.moloco.sdk.internal.services.init.UserTracker
import com.moloco.sdk.internal.services.usertracker.UserTrackerService
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Koin module of the SDK services; MolocoInternal is built per init response.
 */
internal object ServiceKoinModule {
    fun getModule(): Module = module {
        singleOf(::AudioService)
        singleOf(::InternalService)
        singleOf(::UserTrackerService)
        singleOf(::UserTracker)
        // The init response must be supplied as a Koin parameter when resolving, for example with
        // parametersOf(response); resolving without it fails.
        factory { (initResponse: InitResponse) -> MolocoInternal(initResponse) }
    }
}
