/*
 * Stores the analytics module's settings, identifiers, counters and session data as properties
 * bound through PreferenceHolder to the store named guru_analytics. getInstance creates one shared
 * instance per process from the application context. The foreground-duration total can also be
 * read and written through direct long accessors, which work with sharedPreferencesDirectly and
 * CACHE.
 */
package guru.core.analytics.data.local

import android.content.Context

class PreferencesManager private constructor(
    context: Context
) : PreferenceHolder(context, "guru_analytics") {

    var isFirstOpen by bind(Boolean::class, "is_first_open") { true }

    var eventCountAll by bind(Int::class, "event_count_all") { 0 }

    var eventCountDeleted by bind(Int::class, "event_count_deleted") { 0 }

    var eventCountUploaded by bind(Int::class, "event_count_uploaded") { 0 }

    var uploadEventBaseUrl by bind(String::class, "update_event_base_url") { "" }


    var totalDurationFgEvent by bind(Long::class, KEY_TOTAL_DURATION_FG_EVENT) { 0L }

    private fun getLongDirectly(key: String, default: Long = 0L): Long {
        return sharedPreferencesDirectly.getLong(key, default)
    }

    private fun setLongDirectly(key: String, value: Long) {
        sharedPreferencesDirectly.edit().putLong(key, value).commit()
        // CACHE is updated only after the synchronous commit, so it receives the same value that
        // was just written for this key.
        CACHE.put(key, value)
    }

    fun getTotalDurationFgEvent(): Long {
        // Any exception from the read, such as a non-long value stored under this key, yields 0
        // instead of reaching the caller.
        return runCatching { getLongDirectly(KEY_TOTAL_DURATION_FG_EVENT, 0) }.getOrElse { 0L }
    }

    fun setTotalDurationFgEvent(value: Long) {
        setLongDirectly(KEY_TOTAL_DURATION_FG_EVENT, value)
    }


    var hostAddressJson by bind(String::class, "host_address") { "" }

    var uploadIpAddressList by bind(String::class, "upload_ip_address") { "" }

    var useCompositeDns by bind(Boolean::class, "use_composite_dns") { false }

    var dnsMode by bind(Int::class, "dns_mode") { 0 }


    // 수집된 userId
    var firebaseId by bind(String::class, "firebase_id") { "" }

    var userId by bind(String::class, "user_id") { "" }

    var adjustId by bind(String::class, "adjust_id") { "" }

    var deviceId by bind(String::class, "device_id") { "" }

    var adId by bind(String::class, "ad_id") { "" }


    // 세션 날짜
    var sessionDate by bind(String::class, "session_date") { "" }
    var sessionCount by bind(Int::class, "session_count") { 0 }

    companion object {
        private const val NAME = "guru_analytics"


        /**
         * Volatile makes the instance assigned inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var INSTANCE: PreferencesManager? = null
        const val KEY_TOTAL_DURATION_FG_EVENT = "total_duration_fg_event"

        fun getInstance(context: Context): PreferencesManager {
            // The second null check inside synchronized stops two threads that both saw null from
            // each creating an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: PreferencesManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
