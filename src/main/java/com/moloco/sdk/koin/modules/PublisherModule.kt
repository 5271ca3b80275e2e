package com.moloco.sdk.koin.modules

import com.moloco.sdk.internal.publisher.Publisher
import com.moloco.sdk.internal.publisher.PublisherImpl
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.factoryOf
import org.koin.dsl.module

internal val publisherModule = module {
    factoryOf(::PublisherImpl) {
        // Factory scope, so every Publisher lookup builds a new PublisherImpl; callers share no state
        // through this binding.
        bind<Publisher>()
    }
}
