/*
 * Reads and writes SharedPreferences values generically by matching a KClass's simple name to the
 * typed getter or editor putter for String, Int, Long, Float or Boolean. Reads fall back to
 * getDefault's value when no default is passed, and any other type throws Error.
 */
package guru.core.analytics.data.local

import android.content.SharedPreferences
import kotlin.reflect.KClass

@PublishedApi
internal inline fun <reified T : Any> getDefault(kc: KClass<T>): T? {
    // Numbers map to -1 of their own type and Boolean to false; any other name, String included,
    // gives null through the safe cast.
    return when (kc.simpleName) {
        "Int" -> -1
        "Long" -> -1L
        "Float" -> -1f
        "Boolean" -> false
        else -> null
    } as? T
}

@PublishedApi
internal inline fun <T : Any> SharedPreferences.getFromPreference(clazz: KClass<T>, default: T?, key: String): T {
    // With a null default, a missing Int key returns -1 and a missing String key returns "".
    return when (clazz.simpleName) {
        "String" -> getString(key, (default ?: "") as String)
        "Int" -> getInt(key, (default ?: getDefault(Int::class)) as Int)
        "Long" -> getLong(key, (default ?: getDefault(Long::class)) as Long)
        "Float" -> getFloat(key, (default ?: getDefault(Float::class)) as Float)
        "Boolean" -> getBoolean(key, (default ?: getDefault(Boolean::class)) as Boolean)
        else -> throw Error("Not found type!")
    } as T
}

@PublishedApi
internal inline fun SharedPreferences.Editor.putValue(clazz: KClass<*>, value: Any, key: String) {
    // Only stages the value on the editor, so the caller must still apply or commit it; a value of
    // another type throws ClassCastException.
    when (clazz.simpleName) {
        "String" -> putString(key, value as String)
        "Int" -> putInt(key, value as Int)
        "Long" -> putLong(key, value as Long)
        "Float" -> putFloat(key, value as Float)
        "Boolean" -> putBoolean(key, value as Boolean)

        else -> throw Error("Not found type!")
    }
}
