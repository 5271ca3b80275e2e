/*
 * Checks that MolocoKoinComponent resolves each service it exposes and that its persistent
 * transport is the PersistentTransports instance. It also checks that two components on the same
 * application share singletons such as the init tracker, while createInitialized builds a new
 * object on each call.
 */
package com.moloco.sdk.koin.components

import org.robolectric.RuntimeEnvironment
import com.moloco.sdk.InitResponse
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransports
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MolocoKoinComponentTest {
    @Test
    fun containerResolvesEveryPublicService() {
        val component = MolocoKoinComponent(RuntimeEnvironment.getApplication())
        assertNotNull(component.audioService)
        assertNotNull(component.initTracker)
        assertNotNull(component.userTracker)
        assertNotNull(component.coreService)
        assertNotNull(component.appLifecycleTrackerService)
        // assertSame: the component must hand out the very instance that
        // PersistentTransports.get() returns.
        assertSame(PersistentTransports.get(), component.persistentTransport)
        // A second component shares the container's singletons; MolocoInternal is built per init response.
        val other = MolocoKoinComponent(RuntimeEnvironment.getApplication())
        assertSame(component.initTracker, other.initTracker)
        assertNotSame(component.createInitialized(InitResponse()), other.createInitialized(InitResponse()))
    }
}
