package com.moloco.sdk.internal.services.usertracker

/**
 * User tracking data of the SDK.
 */
internal class UserTrackerService

/**
 * Keeps the mref across app starts.
 */
internal interface MrefStore {
    suspend fun saveMref(mref: String)

    /**
     * Returns what saveMref last stored, across app starts.
     */
    suspend fun loadMref(): String
}
