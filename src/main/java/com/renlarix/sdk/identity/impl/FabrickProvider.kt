/*
 * A vendor-backed user id provider that also follows the app lifecycle. While the app is in the
 * background, SDK state signals are collected instead of handled. On return to the foreground,
 * they are handed to the base handler together, which still ignores them in DIRECT mode or when
 * the set is empty.
 */
package com.renlarix.sdk.identity.impl

import android.content.Context
import com.renlarix.sdk.identity.ApplicationLifecycle
import com.renlarix.sdk.identity.ExtendedUserIdProvider
import com.renlarix.sdk.identity.IdentifierUpdateSignal
import vendor.fabrick.FabrickIdentityService

class FabrickProvider(
    context: Context,
    onIdentifierUpdated: (ExtendedUserIdProvider) -> Unit?,
    apiKey: String
) : ExtendedUserIdProvider(context, onIdentifierUpdated), ApplicationLifecycle {
    private val identityService = FabrickIdentityService(apiKey)
    private var inBackground = false
    private val deferredSignals = mutableSetOf<IdentifierUpdateSignal>()

    override val providerType: String = "fabrick"

    override val isVendorEnabled: Boolean
        get() = identityService.isEnabled

    override fun fetchManagedUserId(deviceId: String?): String? = identityService.getId(deviceId)

    /**
     * Signals that come while the app is in the background wait for the next foreground. They are
     * copied, as the caller clears its set afterwards.
     */
    override fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) {
        if (inBackground) {
            deferredSignals.addAll(signals)
        } else {
            super.handleSdkStateChanged(signals)
        }
    }

    override fun onApplicationInBackground() {
        inBackground = true
    }

    override fun onApplicationInForeground() {
        inBackground = false
        // A copy is taken because the set is cleared before the base call runs. With nothing
        // deferred, the base handler returns without fetching.
        val signals = deferredSignals.toSet()
        deferredSignals.clear()
        super.handleSdkStateChanged(signals)
    }
}
