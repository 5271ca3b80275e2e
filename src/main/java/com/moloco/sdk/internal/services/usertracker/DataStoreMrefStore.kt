package com.moloco.sdk.internal.services.usertracker

import com.moloco.sdk.internal.services.DataStoreService

/**
 * Storing and loading the mref data through [dataStoreService].
 */
internal class DataStoreMrefStore(private val dataStoreService: DataStoreService) : MrefStore {

    /**
     * Save the [mref] using [dataStoreService].
     */
    override suspend fun saveMref(mref: String) {
        // Saving and loading both use this key, so changing it in one place alone leaves
        // previously saved values unreadable.
        dataStoreService.save("com.moloco.sdk.mref", mref)
    }

    /**
     * Load mref using [dataStoreService].
     * @return mref value.
     */
    override suspend fun loadMref(): String = dataStoreService.load("com.moloco.sdk.mref")
}
