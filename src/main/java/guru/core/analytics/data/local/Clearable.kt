/*
 * Contract for clearing a property's stored value and the cached values.
 */
package guru.core.analytics.data.local

import kotlin.reflect.KProperty

interface Clearable {
    fun clear(thisRef: PreferenceHolder, property: KProperty<*>)

    fun clearCache()
}
