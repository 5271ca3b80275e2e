package com.moloco.sdk.internal.services

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Key-value data store of the SDK, kept in the app's private preferences.
 */
internal class DataStoreService(context: Context) {
    /**
     * Every key shares one preferences file, and MODE_PRIVATE limits it to this app.
     */
    private val preferences = context.getSharedPreferences("com.moloco.sdk.datastore", Context.MODE_PRIVATE)

    suspend fun save(key: String, value: String) = withContext(Dispatchers.IO) {
        // commit() writes synchronously, which is why this runs on the IO dispatcher. Its Boolean
        // result is dropped and save returns Unit.
        preferences.edit().putString(key, value).commit()
        Unit
    }

    /**
     * An empty string when nothing was saved under [key].
     */
    suspend fun load(key: String): String = withContext(Dispatchers.IO) {
        // A saved empty string and a missing key both load as "".
        preferences.getString(key, null) ?: ""
    }
}
