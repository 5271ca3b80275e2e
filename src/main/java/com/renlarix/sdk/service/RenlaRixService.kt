package com.renlarix.sdk.service

/**
 * Base of the SDK's services: callers start and reset a service through [initService] and
 * [reset], and each service supplies its own steps in [initServiceImpl] and [resetImpl].
 */
abstract class RenlaRixService {
    /**
     * Runs the service's init; [completeAction] receives the service and whether it succeeded.
     */
    fun initService(completeAction: (RenlaRixService, Boolean) -> Unit = { _, _ -> }) {
        // There is no guard here: each call runs initServiceImpl again.
        initServiceImpl(completeAction)
    }

    fun reset() {
        resetImpl()
    }

    /**
     * The implementation must call completeAction itself. The default completeAction ignores the
     * result.
     */
    protected abstract fun initServiceImpl(completeAction: (RenlaRixService, Boolean) -> Unit)

    protected abstract fun resetImpl()
}
