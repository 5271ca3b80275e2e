/*
 * Three factory functions build a NativeAdForMediationImpl from the same services and ad unit id.
 * Each one creates a fresh view context from the given context. They differ only in which
 * requirements set they pass: standard, video or minimal. Those sets are lazily built top-level
 * values, so every ad of one kind shares a single requirements instance. Within each set, assets
 * are keyed by id, and all ids differ.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.content.Context
import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import com.moloco.sdk.internal.services.AudioService
import com.moloco.sdk.publisher.NativeAdForMediation
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewContextFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService

/**
 * Requests title, headline, call-to-action, main image, icon, price and rating assets.
 */
internal fun createStandardNativeAd(
    context: Context,
    appLifecycleTrackerService: AppLifecycleTrackerService,
    customUserEventBuilderService: CustomUserEventBuilderService,
    audioService: AudioService,
    adUnitId: String,
): NativeAdForMediation =
    NativeAdForMediationImpl(
        context = context,
        appLifecycleTrackerService = appLifecycleTrackerService,
        customUserEventBuilderService = customUserEventBuilderService,
        audioService = audioService,
        adUnitId = adUnitId,
        viewContext = ViewContextFactory.create(context),
        requirements = standardRequirements,
    )

/**
 * Swaps the icon for a required video asset; the other six assets match the standard set.
 */
internal fun createVideoNativeAd(
    context: Context,
    appLifecycleTrackerService: AppLifecycleTrackerService,
    customUserEventBuilderService: CustomUserEventBuilderService,
    audioService: AudioService,
    adUnitId: String,
): NativeAdForMediation =
    NativeAdForMediationImpl(
        context = context,
        appLifecycleTrackerService = appLifecycleTrackerService,
        customUserEventBuilderService = customUserEventBuilderService,
        audioService = audioService,
        adUnitId = adUnitId,
        viewContext = ViewContextFactory.create(context),
        requirements = videoRequirements,
    )

/**
 * Drops both icon and video, leaving six assets.
 */
internal fun createMinimalNativeAd(
    context: Context,
    appLifecycleTrackerService: AppLifecycleTrackerService,
    customUserEventBuilderService: CustomUserEventBuilderService,
    audioService: AudioService,
    adUnitId: String,
): NativeAdForMediation =
    NativeAdForMediationImpl(
        context = context,
        appLifecycleTrackerService = appLifecycleTrackerService,
        customUserEventBuilderService = customUserEventBuilderService,
        audioService = audioService,
        adUnitId = adUnitId,
        viewContext = ViewContextFactory.create(context),
        requirements = minimalRequirements,
    )
