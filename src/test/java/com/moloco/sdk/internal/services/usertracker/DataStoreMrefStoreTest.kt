/*
 * Checks that the mref persists through DataStoreService across separate store instances: with
 * nothing saved it loads as an empty string, and after two saves a fresh store reads the last one.
 */
package com.moloco.sdk.internal.services.usertracker

import org.robolectric.RuntimeEnvironment
import com.moloco.sdk.internal.services.DataStoreService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreMrefStoreTest {
    private fun newStore() = DataStoreMrefStore(DataStoreService(RuntimeEnvironment.getApplication()))

    @Test
    fun savedMrefLoadsInANewStore() = runBlocking {
        assertEquals("", newStore().loadMref())
        newStore().saveMref("mref-1")
        newStore().saveMref("mref-2")
        assertEquals("mref-2", newStore().loadMref())
    }
}
