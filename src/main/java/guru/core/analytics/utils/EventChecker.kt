package guru.core.analytics.utils

object EventChecker {

    // Matches any character other than english letters, numbers, underscore.
    private val nonAlphaNumeric = Regex("[^a-zA-Z0-9_]")
    /**
     * Returns true if any character falls outside ASCII letters, digits and underscore. For
     * example "my-event" gives true and "my_event1" gives false. An empty name gives false.
     */
    fun containsNonAlphaNumeric(name: String): Boolean {
        return nonAlphaNumeric.containsMatchIn(name)
    }

    // Is it '[a,z] or [A,Z]'??
    @Suppress("NON_EXHAUSTIVE_WHEN_STATEMENT")
    fun isAlphabet(c: Char): Boolean {
        when (c) {
            in 'a'..'z' -> {
                return true
            }
            in 'A'..'Z' -> {
                return true
            }
        }
        return false
    }

}
