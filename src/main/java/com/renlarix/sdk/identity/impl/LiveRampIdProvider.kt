/*
 * A managed user id provider whose vendor service is built from a config id. The id it reports is
 * the envelope the service returns for the device id, and it is enabled whenever that service is.
 */
package com.renlarix.sdk.identity.impl

import android.content.Context
import com.renlarix.sdk.identity.ExtendedUserIdProvider
import vendor.liveramp.LiveRampIdentityService

class LiveRampIdProvider(
    context: Context,
    onIdentifierUpdated: (ExtendedUserIdProvider) -> Unit?,
    configId: String
) : ExtendedUserIdProvider(context, onIdentifierUpdated) {
    private val identityService = LiveRampIdentityService(configId)

    override val providerType: String = "liveramp"

    override val isVendorEnabled: Boolean
        get() = identityService.isEnabled

    override fun fetchManagedUserId(deviceId: String?): String? = identityService.getEnvelope(deviceId)
}
