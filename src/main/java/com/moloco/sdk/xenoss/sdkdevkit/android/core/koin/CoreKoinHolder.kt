package com.moloco.sdk.xenoss.sdkdevkit.android.core.koin

import org.koin.core.Koin

/**
 * Holds the Koin instance the core services are resolved from.
 */
internal object CoreKoinHolder {
    /**
     * Reading koin before setKoin throws UninitializedPropertyAccessException. Only setKoin can
     * write it.
     */
    lateinit var koin: Koin
        private set

    fun setKoin(koin: Koin) {
        this.koin = koin
    }
}
