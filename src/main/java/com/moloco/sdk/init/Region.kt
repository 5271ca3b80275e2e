package com.moloco.sdk.init

/**
 * Region the SDK is initialized for; it picks the endpoints the SDK reports to.
 */
public enum class Region {
    US,
    EU,
    ASIA,
    INDIA,
    UNKNOWN,
}
