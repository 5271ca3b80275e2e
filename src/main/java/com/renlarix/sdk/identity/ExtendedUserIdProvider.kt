package com.renlarix.sdk.identity

import android.content.Context
import android.provider.Settings

/**
 * One vendor's user id. It starts MANAGED, asking the vendor for the id on SDK state signals, and
 * turns DIRECT once the app sets the value itself. [onIdentifierUpdated] is called whenever the
 * value changes.
 */
abstract class ExtendedUserIdProvider(
    protected val context: Context,
    private val onIdentifierUpdated: (ExtendedUserIdProvider) -> Unit?
) {
    /** Names the vendor to listeners and in the HTTP params. */
    abstract val providerType: String

    /** Whether the vendor's service is enabled, so that its id may be sent. */
    abstract val isVendorEnabled: Boolean

    /**
     * It starts as MANAGED. Only setDirectUserIdValue changes it, and nothing sets it back.
     */
    var mode: ExtendedUserIdProviderMode = ExtendedUserIdProviderMode.MANAGED
        private set

    /**
     * It stays null until a value is set or fetched. A fetch may also leave it null.
     */
    var userIdValueOrNull: String? = null
        private set

    /** Asks the vendor for the id of the device [deviceId]. */
    protected abstract fun fetchManagedUserId(deviceId: String?): String?

    fun setDirectUserIdValue(value: String) {
        // The mode changes before the update, so later SDK signals cannot overwrite the direct
        // value.
        mode = ExtendedUserIdProviderMode.DIRECT
        updateUserIdValue(value)
    }

    open fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) {
        // An empty signal set fetches nothing, for example when Fabrick comes to the foreground
        // with nothing deferred.
        if (mode != ExtendedUserIdProviderMode.MANAGED || signals.isEmpty()) return
        // ANDROID_ID may be null, which is why fetchManagedUserId takes String?.
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        updateUserIdValue(fetchManagedUserId(deviceId))
    }

    private fun updateUserIdValue(value: String?) {
        // An unchanged value, including null to null, is not reported again.
        if (value == userIdValueOrNull) return
        userIdValueOrNull = value
        // The value is stored before the callback, so the callback reads the new
        // userIdValueOrNull.
        onIdentifierUpdated(this)
    }
}

/**
 * isVendorEnabled is a getter, so the filter uses each vendor's state at the moment of the call.
 */
fun List<ExtendedUserIdProvider>.filterWithEnabledVendors(): List<ExtendedUserIdProvider> =
    filter { it.isVendorEnabled }

/** Maps each provider's type to its id; providers without an id are left out. */
fun List<ExtendedUserIdProvider>.toHttpParams(): Map<String, String> =
    mapNotNull { provider ->
        provider.userIdValueOrNull?.takeIf { it.isNotEmpty() }?.let { provider.providerType to it }
    }.toMap()
