package com.renlarix.sdk.identity

/**
 * SDK state changes after which managed providers ask their vendors for the user id again.
 */
enum class IdentifierUpdateSignal {
    /**
     * Signals travel in sets, so a signal repeated in one set counts once.
     */
    SDK_INIT
}
