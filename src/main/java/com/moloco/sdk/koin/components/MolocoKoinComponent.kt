package com.moloco.sdk.koin.components

import android.content.Context
import com.moloco.sdk.InitResponse
import com.moloco.sdk.internal.MolocoInternal
import com.moloco.sdk.internal.services.AudioService
import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import com.moloco.sdk.internal.services.DeviceMessage
import com.moloco.sdk.internal.services.InternalService
import com.moloco.sdk.internal.services.init.InitTracker
import com.moloco.sdk.internal.services.init.UserTracker
import com.moloco.sdk.internal.services.usertracker.UserTrackerService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.koin.CoreKoinHolder
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransports
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf

/**
 * Holds the Koin-backed dependencies of the Moloco SDK.
 */
public class MolocoKoinComponent(
    // Context of Publisher App
    public val context: Context
) : KoinComponent {
    // Initializes the Koin context and hands its Koin instance to the core module.
    init {
        // Store the app context used by Koin
        KoinContext.init(context)

        // Setup Koin
        CoreKoinHolder.setKoin(getKoin())
    }

    /**
     * Resolution is deferred until first use, so constructing the component never touches these
     * definitions; a missing definition fails on first access, not here.
     */
    private val deviceMessage: DeviceMessage by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    /**
     * Retrieve [InternalService] from root scope.
     */
    private val internalService: InternalService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    /**
     * Retrieve [AudioService] from root scope.
     */
    public val audioService: AudioService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    /**
     * Retrieve [UserTrackerService] from root scope.
     */
    private val userTrackerService: UserTrackerService by lazy {
        // All lazy properties read getKoin(), so they resolve against the instance built by
        // KoinContext, not any global Koin.
        getKoin().scopeRegistry.rootScope.get()
    }

    /**
     * Retrieve [InitTracker] from root scope.
     */
    public val initTracker: InitTracker by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    /**
     * Retrieve [UserTracker] from root scope.
     */
    public val userTracker: UserTracker by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    /**
     * Resolved from the root scope on first access and cached by the lazy delegate for the life of
     * this component.
     */
    public val coreService: CoreService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    private val customUserEventBuilderService: CustomUserEventBuilderService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    public val appLifecycleTrackerService: AppLifecycleTrackerService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    /**
     * Not cached here: every read goes back to PersistentTransports.get().
     */
    public val persistentTransport: PersistentTransport
        get() = PersistentTransports.get()

    /**
     * Overrides method from KoinComponent
     * Gets Koin instance from [KoinContext]
     */
    override fun getKoin(): Koin = KoinContext.koinApp

    /**
     * Creates [MolocoInternal] with the given init response as injection parameter.
     * @param initResponse [InitResponse] passed to the [MolocoInternal] definition.
     */
    public fun createInitialized(
        initResponse: InitResponse,
    ): MolocoInternal {
        // Each call asks the root scope again with the given init response.
        return getKoin().scopeRegistry.rootScope.get<MolocoInternal> {
            parametersOf(initResponse)
        }
    }

    /**
     * Holds the SDK-wide component instance.
     */
    internal companion object {
        /**
         * Singleton instance of [MolocoKoinComponent].
         */
        internal lateinit var component: MolocoKoinComponent

        /**
         * Checks if [component] is initialized.
         */
        internal val isInitialized: Boolean
            get() = ::component.isInitialized
    }
}
