package guru.core.analytics.utils

/**
 * Reads android.os.SystemProperties, which apps can only reach by reflection.
 */
object SystemProperties {
    /**
     * Returns null when the property is unset, blank or unreadable.
     */
    fun read(key: String): String? {
        // A missing class, a missing method or any other reflection failure yields null, the same
        // as an unset property.
        return runCatching {
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key) as String?
        }.getOrNull()?.takeIf { it.isNotBlank() }
    }
}
