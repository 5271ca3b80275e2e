/*
 * Exercises ExtendedUserIdService, a process-wide object holding the LiveRamp and Fabrick
 * providers, through its listener, which receives each change as value, type and a managed flag.
 * The provider ids follow the device's ANDROID_ID, so tests change it, send an SDK_INIT signal and
 * advance the main looper past the debounce. Direct values set by the app replace managed ids and
 * are reported as unmanaged. The service is reset before and after each test so no providers or
 * direct values carry over.
 */
package com.renlarix.sdk.identity

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.provider.Settings
import com.renlarix.sdk.AppLifecycleHelper
import com.renlarix.sdk.RenlaRixTargetingData
import com.renlarix.sdk.identity.impl.FabrickProvider
import com.renlarix.sdk.identity.impl.LiveRampIdProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExtendedUserIdServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val changes = mutableListOf<Triple<String?, String, Boolean>>()

    @Before
    fun setUp() {
        // Resetting first removes providers left by an earlier test before the listener starts
        // recording.
        ExtendedUserIdService.reset()
        setDeviceId("device-1")
        AppLifecycleHelper.init(app)
        RenlaRixTargetingData.userIdListener =
            RenlaRixTargetingData.UserIdListener { value, type, managed -> changes += Triple(value, type, managed) }
    }

    @After
    fun tearDown() {
        RenlaRixTargetingData.userIdListener = null
        ExtendedUserIdService.reset()
    }

    private fun setDeviceId(id: String) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    private fun start() {
        var success = false
        // initService must call back with ok before it returns, since the result is asserted right
        // after.
        ExtendedUserIdService.initService { _, ok -> success = ok }
        assertTrue(success)
    }

    private fun liveRamp() = ExtendedUserIdService.getUserIdValueOrNull(LiveRampIdProvider::class)

    private fun fabrick() = ExtendedUserIdService.getUserIdValueOrNull(FabrickProvider::class)

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun signal() = ExtendedUserIdService.handleSdkStateChanged(IdentifierUpdateSignal.SDK_INIT)

    @Test
    fun startGetsManagedIdsAndResetDropsThem() {
        start()
        assertEquals(listOf("liveramp" to true, "fabrick" to true), changes.map { it.second to it.third })
        assertEquals(changes[0].first, liveRamp())
        assertEquals(changes[1].first, fabrick())
        assertNotNull(fabrick())

        ExtendedUserIdService.reset()
        assertNull(liveRamp())
    }

    @Test
    fun repeatedStartAddsNoProviders() {
        start()
        start()
        assertEquals(2, changes.size)
    }

    @Test
    fun directValueReplacesManagedId() {
        start()
        // Surrounding spaces are trimmed, and the value is reported with managed set to false.
        ExtendedUserIdService.setDirectUserIdValue(" direct ", FabrickProvider::class)
        assertEquals("direct", fabrick())
        assertEquals(Triple("direct", "fabrick", false), changes.last())
    }

    @Test
    fun directValueSetBeforeStartIsAppliedAtStartAndKeptOnSignals() {
        ExtendedUserIdService.setDirectUserIdValue("first", LiveRampIdProvider::class)
        // Before start the value is held without notifying the listener, and the later call
        // replaces the earlier one.
        ExtendedUserIdService.setDirectUserIdValue(" parked ", LiveRampIdProvider::class)
        assertTrue(changes.isEmpty())

        start()
        assertEquals(Triple("parked", "liveramp", false), changes[0])
        assertEquals("fabrick" to true, changes[1].second to changes[1].third)

        setDeviceId("device-2")
        signal()
        idle(100)
        assertEquals("parked", liveRamp())
        // After the signal the Fabrick id follows the new device id, while the direct LiveRamp
        // value is kept.
        assertNotEquals(changes[1].first, fabrick())
    }

    @Test
    fun httpParamsHoldIdsOfProviders() {
        start()
        ExtendedUserIdService.setDirectUserIdValue("lr", LiveRampIdProvider::class)
        assertEquals(mapOf("liveramp" to "lr", "fabrick" to fabrick()), ExtendedUserIdService.getIdsAsHttpParams())
    }

    @Test
    fun httpParamsLeaveOutDisabledVendorsAndMissingIds() {
        setDeviceId("")
        // With an empty third argument the LiveRamp provider is filtered out, so its x is dropped;
        // Fabrick with an empty device id has no value after the signal, so it is dropped too.
        val disabled = LiveRampIdProvider(app, {}, "").apply { setDirectUserIdValue("x") }
        val noId = FabrickProvider(app, {}, "key").apply { handleSdkStateChanged(setOf(IdentifierUpdateSignal.SDK_INIT)) }
        val enabled = LiveRampIdProvider(app, {}, "config").apply { setDirectUserIdValue("y") }
        assertEquals(mapOf("liveramp" to "y"), listOf(disabled, noId, enabled).filterWithEnabledVendors().toHttpParams())
    }

    @Test
    fun signalReachesProvidersAfterDebounce() {
        start()
        val before = liveRamp()
        setDeviceId("device-2")
        signal()
        // The signal is not delivered at once; the id changes only after the looper passes the
        // debounce.
        assertEquals(before, liveRamp())
        idle(100)
        assertNotEquals(before, liveRamp())
    }

    @Test
    fun signalsWithinDebounceMergeIntoOneDelivery() {
        start()
        setDeviceId("device-2")
        signal()
        idle(60)
        signal()
        idle(60)
        // The second signal at 60 ms restarts the wait, so nothing is delivered by 120 ms; by 160
        // ms both providers have reported once, taking changes from 2 to 4. The debounce is
        // therefore over 60 ms and at most 100 ms.
        assertEquals(2, changes.size)
        idle(40)
        assertEquals(4, changes.size)
    }

    @Test
    fun providerWithLifecycleWaitsForForeground() {
        start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        activity.pause().stop()
        val before = fabrick()
        setDeviceId("device-2")
        signal()
        idle(100)
        assertEquals(before, fabrick())
        // With the app in the background only LiveRamp updates, giving the third change, while
        // Fabrick's update waits.
        assertEquals(3, changes.size)

        activity.restart()
        // Restarting the activity brings the app to the foreground, and the pending Fabrick update
        // runs.
        assertNotEquals(before, fabrick())
        assertEquals(Triple(fabrick(), "fabrick", true), changes.last())
    }
}
