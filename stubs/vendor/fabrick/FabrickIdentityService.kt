// Stand-in for Fabrick's identity service (its SDK and servers can't be reached here): it makes the
// id locally, from the API key and the device id that the provider hands it.
package vendor.fabrick

import java.util.UUID

class FabrickIdentityService(private val apiKey: String) {
    val isEnabled: Boolean
        get() = apiKey.isNotBlank()

    /** The id for [deviceId], or null when the service is disabled or there is no device id. */
    fun getId(deviceId: String?): String? {
        if (!isEnabled || deviceId.isNullOrEmpty()) return null
        return UUID.nameUUIDFromBytes("$apiKey:$deviceId".toByteArray()).toString()
    }
}
