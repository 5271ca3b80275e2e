/*
 * Checks the three native ORTB requirement sets: which asset ids each asks for and which of those
 * are required. It also checks that every native-ad factory and banner factory hands out the exact
 * shared set object, not an equal copy.
 */
package com.moloco.sdk.internal.publisher.nativead

import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import com.moloco.sdk.internal.services.AudioService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeAdRequirementsTest {
    /**
     * Keeps only the ids whose required flag is set, so standard yields 0, 1, 4 and 8 although it
     * asks for seven ids.
     */
    private fun requiredIds(requirements: com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements.Requirements) =
        requirements.nativeAssets.filterValues { it.required }.keys

    @Test
    fun requirementSetsAskForTheirAssets() {
        assertEquals(setOf(0, 1, 4, 5, 6, 7, 8), standardRequirements.nativeAssets.keys)
        // Minimal is standard without asset 1, and video swaps asset 1 for asset 3.
        assertEquals(setOf(0, 4, 5, 6, 7, 8), minimalRequirements.nativeAssets.keys)
        assertEquals(setOf(0, 3, 4, 5, 6, 7, 8), videoRequirements.nativeAssets.keys)
        assertEquals(setOf(0, 1, 4, 8), requiredIds(standardRequirements))
        assertEquals(setOf(0, 3, 4, 8), requiredIds(videoRequirements))
        assertEquals(listOf(1), standardRequirements.eventTrackers.map { it.event })
    }

    @Test
    fun mediationAdsAndBannersCarryTheirRequirementSets() {
        val context = RuntimeEnvironment.getApplication()
        for ((create, requirements) in listOf(
            ::createStandardNativeAd to standardRequirements,
            ::createVideoNativeAd to videoRequirements,
            ::createMinimalNativeAd to minimalRequirements,
        )) {
            // The cast only succeeds if each mediation factory returns a NativeAdForMediationImpl;
            // otherwise the test fails with a ClassCastException.
            val ad = create(context, AppLifecycleTrackerService(), CustomUserEventBuilderService(), AudioService(), "unit-1")
            // assertSame rather than assertEquals, so a factory that builds its own equal
            // requirements object fails.
            assertSame(requirements, (ad as NativeAdForMediationImpl).requirements)
        }
        for ((create, requirements) in listOf(
            ::createSmallBanner to minimalRequirements,
            ::createMediumImageBanner to standardRequirements,
            ::createMediumVideoBanner to videoRequirements,
        )) {
            val banner = create(context, AppLifecycleTrackerService(), CustomUserEventBuilderService(), "unit-1", false)
            assertSame(requirements, banner.getNativeAdOrtbRequestRequirements())
        }
    }
}
