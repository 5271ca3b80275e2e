package com.renlarix.sdk.identity

import android.annotation.SuppressLint
import android.os.Handler
import com.renlarix.sdk.AppLifecycleHelper
import com.renlarix.sdk.RenlaRixTargetingData
import com.renlarix.sdk.Utils
import com.renlarix.sdk.identity.impl.FabrickProvider
import com.renlarix.sdk.identity.impl.LiveRampIdProvider
import com.renlarix.sdk.service.RenlaRixService
import kotlin.reflect.KClass

@SuppressLint("StaticFieldLeak")
object ExtendedUserIdService : RenlaRixService() {
    /**
     * All debounced provider notifications are posted on this handler, so they run on whatever
     * thread its looper belongs to.
     */
    val handler: Handler = Utils.getHandler()
    /**
     * Filled only during initialization and emptied by reset; lookups return the first match in
     * registration order.
     */
    private val providers: MutableList<ExtendedUserIdProvider> = ArrayList()
    private var initialized: Boolean = false
    /**
     * Forwards app background and foreground events only to providers that implement
     * ApplicationLifecycle; other providers are skipped.
     */
    private val activityLifecycleObserver = object : AppLifecycleHelper.ActivityLifecycleObserver() {
        override fun onApplicationInBackground() {
            providers
                .filterIsInstance(ApplicationLifecycle::class.java)
                .forEach { provider ->
                    provider.onApplicationInBackground()
                }
        }

        override fun onApplicationInForeground() {
            providers
                .filterIsInstance(ApplicationLifecycle::class.java)
                .forEach { provider ->
                    provider.onApplicationInForeground()
                }
        }
    }

    /**
     * Repeated init calls report success at once without adding the providers a second time.
     */
    override fun initServiceImpl(completeAction: (RenlaRixService, Boolean) -> Unit) {
        if (initialized) {
            completeAction(this, true)
            return
        }
        // Set before the providers are created, so a direct user id set from here on goes straight
        // to a provider instead of being parked.
        initialized = true

        val globalContext = AppLifecycleHelper.getGlobalContext()
        providers.add(LiveRampIdProvider(globalContext, ::onProviderIdentifierUpdated, "YOUR_LIVERAMP_CONFIG_ID"))
        providers.add(FabrickProvider(globalContext, ::onProviderIdentifierUpdated, "YOUR_FABRICK_API_KEY"))
        // Must follow both provider registrations; values parked before init are applied here,
        // matched by each provider's exact class.
        applyAwaitingDirectUserIdValues()
        AppLifecycleHelper.addActivityLifecycleObserver(activityLifecycleObserver)

        // SDK_INIT runs synchronously, cancelling any pending debounce, so providers see it
        // together with earlier queued signals before completeAction fires.
        handleSdkStateChanged(setOf(IdentifierUpdateSignal.SDK_INIT), shouldDelay = false)
        completeAction(this, true)
    }

    /**
     * After reset, the next init builds fresh providers and parked ids or queued signals from
     * before are gone.
     */
    override fun resetImpl() {
        initialized = false
        providers.clear()
        awaitingDirectUserIdsMap.clear()
        awaitingUpdateSignals.clear()
    }

    /**
     * One shared Runnable instance, so removeCallbacks can cancel a pending run before it is
     * posted again.
     */
    private val sdkStateChangedDebounceTask = Runnable { callSdkStateChangedOnProviders() }
    /**
     * Keyed by the requested class; a second value for the same class before init replaces the
     * first.
     */
    private val awaitingDirectUserIdsMap = mutableMapOf<KClass<*>, String>()

    private val awaitingUpdateSignals = mutableSetOf<IdentifierUpdateSignal>()

    private fun applyAwaitingDirectUserIdValues() {
        providers.forEach { provider ->
            awaitingDirectUserIdsMap[provider::class]?.let {
                provider.setDirectUserIdValue(it)
            }
        }
    }

    /**
     * Every provider receives the same accumulated signal set, which is emptied only after all
     * have been called.
     */
    internal fun callSdkStateChangedOnProviders() {
        providers.forEach { provider ->
            provider.handleSdkStateChanged(awaitingUpdateSignals)
        }
        awaitingUpdateSignals.clear()
    }

    @JvmStatic
    fun getIdsAsHttpParams(): Map<String, String> {
        return providers
            .filterWithEnabledVendors()
            .toHttpParams()
    }

    private fun <T : ExtendedUserIdProvider> getProviderByClass(kc: KClass<T>): ExtendedUserIdProvider? {
        // Uses isInstance, so a subclass instance matches; yields null when no provider matches or
        // before init.
        return providers.firstOrNull { kc.isInstance(it) }
    }

    @JvmStatic
    fun handleSdkStateChanged(signal: IdentifierUpdateSignal) {
        handleSdkStateChanged(setOf(signal))
    }

    /**
     * Yields null when no user id listener is registered; otherwise reports the provider's current
     * value, type and whether it is in MANAGED mode.
     */
    private fun onProviderIdentifierUpdated(provider: ExtendedUserIdProvider): Unit? {
        return RenlaRixTargetingData.userIdListener?.onChanged(
            userIdValue = provider.userIdValueOrNull,
            type = provider.providerType,
            isManaged = provider.mode == ExtendedUserIdProviderMode.MANAGED
        )
    }

    fun <T: ExtendedUserIdProvider> getUserIdValueOrNull(providerClass: KClass<T>): String? {
        return getProviderByClass(providerClass)?.userIdValueOrNull
    }

    fun <T: ExtendedUserIdProvider> setDirectUserIdValue(value: String, providerClass: KClass<T>): Unit? {
        if (!initialized) {
            // Before init there are no providers yet, so the trimmed value is parked under its
            // class until init applies it.
            awaitingDirectUserIdsMap[providerClass] = value.trim()
            return Unit
        }

        // Yields null if no registered provider matches the class.
        return getProviderByClass(providerClass)?.setDirectUserIdValue(value.trim())
    }

    @JvmStatic
    fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) {
        handleSdkStateChanged(signals, true)
    }

    /**
     * Debounce: a call at 0 ms schedules delivery at 100 ms; another call at 40 ms cancels it,
     * merges its signals and reschedules for 140 ms, when providers get the union of both sets
     * once.
     */
    private fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>, shouldDelay: Boolean = true) {
        handler.removeCallbacks(sdkStateChangedDebounceTask)
        awaitingUpdateSignals.addAll(signals)
        if (shouldDelay) {
            handler.postDelayed(
                sdkStateChangedDebounceTask,
                100 // Should be high enough to aggregate parallel invocations up to. Also should be low to deliver
                // changes before the first auction request.
            )
        } else {
            sdkStateChangedDebounceTask.run()
        }

    }
}
