package com.renlarix.sdk

/**
 * There is a single global listener; assigning a new one replaces the old.
 */
object RenlaRixTargetingData {
    /**
     * Told whenever a user-id provider's value changes; null means nobody listens.
     */
    @JvmStatic
    var userIdListener: UserIdListener? = null

    /**
     * Because this is a fun interface, a Kotlin lambda can be assigned.
     */
    fun interface UserIdListener {
        /**
         * [type] is the provider's type, and [isManaged] is true when the provider got the value
         * from its vendor rather than from a value set directly.
         */
        fun onChanged(userIdValue: String?, type: String, isManaged: Boolean)
    }
}
