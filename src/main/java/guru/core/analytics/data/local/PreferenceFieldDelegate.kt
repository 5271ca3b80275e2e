/*
 * Backs a PreferenceHolder property with the shared in-memory CACHE, layered in front of
 * SharedPreferences. Reads try the cache first and accept an entry only if it is an instance of
 * clazz. Otherwise they fall back to the stored preferences and then to default(). Writes update
 * the cache at once and persist asynchronously on SCHEDULER, so a read right after a write sees
 * the new value before storage finishes. Null means removal from both the cache and storage.
 */
package guru.core.analytics.data.local

import android.content.SharedPreferences
import android.util.Log
import guru.core.analytics.data.local.PreferenceHolder.Companion.CACHE
import guru.core.analytics.data.local.PreferenceHolder.Companion.SCHEDULER
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import timber.log.Timber

internal class PreferenceFieldDelegate<T : Any>(
    val clazz: KClass<T>,
    val key: String,
    private val default: () -> T
) : ReadWriteProperty<PreferenceHolder, T?>, Clearable {

    /**
     * Holds the last value returned by getValue or passed to setValue; clearCache resets only
     * this, not CACHE or storage.
     */
    var field: T? = null

    override fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): T? {
        field = readValue(thisRef, property)
        return field
    }

    override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T?) {
        field = value
        saveNewValue(thisRef, property, value)
    }

    private fun saveNewValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T?) {
        // The cache is updated before the asynchronous save so that later reads see the new value
        // immediately.
        CACHE.apply {
            if (value != null) put(key, value) else remove(key)
        }
        thisRef.sharedPreferences.subscribeOn(SCHEDULER)
            .subscribe({ preferences ->
                if (value == null) {
                    // A null value is handed to removeValue, which drops the key from CACHE again
                    // and schedules its own commit.
                    removeValue(thisRef)
                } else {
                    preferences.edit().run {
                        putValue(clazz, value, key)
                        // apply persists in the background without blocking, whereas removeValue
                        // writes with commit.
                        apply()
                    }
                }
            }, {
                it.printStackTrace()
                Log.d("Preference", "====> jdoe saveNewValue error!", it)
            })
    }

    private fun readValue(thisRef: PreferenceHolder, property: KProperty<*>): T {
        val cached = CACHE.get(key)
        // A cached entry of the wrong type is skipped in favour of storage, and any exception
        // during the read, such as a failed cast, yields default().
        return try {
            cached
                ?.takeIf { clazz.isInstance(it) }
                ?.let { it as T }
                ?: getValue(thisRef.sharedPreferencesDirectly, property).value
        } catch (e: Throwable) {
            default()
        }
    }

    private inner class Result<T>(val value: T)

    private fun getValue(preferences: SharedPreferences, property: KProperty<*>): Result<T> {
        /**
         * If the key is absent, default() is returned without reading storage; if present,
         * default() is still evaluated as the fallback handed to getFromPreference.
         */
        val value = (if (preferences.contains(key)) preferences.getFromPreference(
            clazz,
            default(), key
        ) else default())
        return Result(value)
    }

    internal fun removeValue(thisRef: PreferenceHolder) {
        CACHE.remove(key)
        thisRef.sharedPreferences.subscribeOn(SCHEDULER)
            .subscribe({ preferences ->
                preferences.edit().run {
                    remove(key)
                    commit()
                }
            }, {
                Timber.e(it, "removeValue error!")
            })
    }

    override fun clear(thisRef: PreferenceHolder, property: KProperty<*>) {
        // Clearing is a write of null, which removes the key from both CACHE and storage.
        setValue(thisRef, property, null)
    }

    override fun clearCache() {
        field = null
    }

}
