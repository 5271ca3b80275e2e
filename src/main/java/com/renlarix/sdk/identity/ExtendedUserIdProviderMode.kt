package com.renlarix.sdk.identity

/**
 * The mode only moves from MANAGED to DIRECT.
 */
enum class ExtendedUserIdProviderMode {
    /** The provider gets the user id from its vendor. */
    MANAGED,

    /** The app set the user id directly; the vendor is no longer asked. */
    DIRECT
}
