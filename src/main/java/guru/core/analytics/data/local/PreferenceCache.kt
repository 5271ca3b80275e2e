package guru.core.analytics.data.local

import android.util.LruCache

/**
 * In-memory copy of recently read or written preference values, shared by every PreferenceHolder.
 */
object PreferenceCache : LruCache<String, Any>(256)
