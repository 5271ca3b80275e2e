// Stand-in for LiveRamp's identity service (its SDK and servers can't be reached here): it makes
// the envelope locally, from the config id and the device id that the provider hands it.
package vendor.liveramp

import java.security.MessageDigest

class LiveRampIdentityService(private val configId: String) {
    val isEnabled: Boolean
        get() = configId.isNotBlank()

    /** The envelope for [deviceId], or null when the service is disabled or there is no device id. */
    fun getEnvelope(deviceId: String?): String? {
        if (!isEnabled || deviceId.isNullOrEmpty()) return null
        val digest = MessageDigest.getInstance("SHA-256").digest("$configId:$deviceId".toByteArray())
        return "LR." + digest.joinToString("") { "%02x".format(it) }.take(32)
    }
}
