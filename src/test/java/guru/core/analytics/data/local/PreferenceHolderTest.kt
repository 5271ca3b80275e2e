/*
 * Checks that values set through PreferencesManager read back at once from PreferenceCache, are
 * written on PreferenceHolder.EXECUTOR, and read back with their types once the cache is evicted.
 * Setting null removes a key, which then reads as its default.
 */
package guru.core.analytics.data.local

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceHolderTest {
    private val prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Blocks until an empty task has run on EXECUTOR. The test relies on every write queued before
     * it having finished by then.
     */
    private fun flushWrites() = PreferenceHolder.EXECUTOR.submit {}.get()

    @Test
    fun valuesReadFromCacheAtOnceAndFromPreferencesByType() {
        prefs.eventCountDeleted = 7
        prefs.useCompositeDns = true
        prefs.totalDurationFgEvent = 42L
        prefs["ratio"] = 1.5f
        prefs["label"] = "x"
        // This read comes before any flush, so it is served from the cache.
        assertEquals(7, prefs.eventCountDeleted)
        flushWrites()
        PreferenceCache.evictAll()

        assertEquals(7, prefs.eventCountDeleted)
        assertEquals(true, prefs.useCompositeDns)
        assertEquals(42L, prefs.getTotalDurationFgEvent())
        assertEquals(1.5f, prefs.get<Float>("ratio"))
        assertEquals("x", prefs.get<String>("label"))

        prefs.totalDurationFgEvent = 41L
        flushWrites()
        // The setter and the property share one key: after 41 is flushed, 43 set through the
        // setter is what the property returns.
        prefs.setTotalDurationFgEvent(43L)
        assertEquals(43L, prefs.totalDurationFgEvent)

        prefs.totalDurationFgEvent = null
        prefs["label"] = null as String?
        flushWrites()
        flushWrites() // removal is queued from the write task
        PreferenceCache.evictAll()
        // Removed keys read as the defaults, 0L for the Long and "" for the String.
        assertEquals(0L, prefs.totalDurationFgEvent)
        assertEquals("", prefs.get<String>("label"))
    }
}
