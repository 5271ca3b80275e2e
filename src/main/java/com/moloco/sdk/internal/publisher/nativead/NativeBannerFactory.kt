/*
 * Builds the three native banner formats as NativeBannerView instances. They differ only in which
 * view provider renders the ad and which ORTB request requirements are sent. Each factory passes
 * the caller's context, lifecycle tracker, event builder service and ad unit id straight through,
 * and maps hasPrivacyAdChoicesIcon to privacyEnabled. The view provider turns loaded assets into a
 * view, while the external link handler, built from the same context, handles clicked links.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.content.Context
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.NativeMediumImageAdViewProvider
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.NativeMediumVideoAdViewProvider
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.NativeSmallAdViewProvider
import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import com.moloco.sdk.publisher.NativeBanner
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewContextFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService

/**
 * Medium image format: pairs NativeMediumImageAdViewProvider with standardRequirements, and
 * creates the link handler inline because this provider takes none.
 */
internal fun createMediumImageBanner(
    context: Context,
    appLifecycleTrackerService: AppLifecycleTrackerService,
    customUserEventBuilderService: CustomUserEventBuilderService,
    adUnitId: String,
    hasPrivacyAdChoicesIcon: Boolean,
): NativeBanner {
    return NativeBannerView(
        context = context,
        appLifecycleTrackerService = appLifecycleTrackerService,
        customUserEventBuilderService = customUserEventBuilderService,
        adUnitId = adUnitId,
        privacyEnabled = hasPrivacyAdChoicesIcon,
        nativeParams = NativeBannerView.NativeParams(
            nativeAdViewProvider = NativeMediumImageAdViewProvider(),
            externalLinkHandler = ViewContextFactory.createExternalLinkHandler(context),
            nativeAdOrtbRequestRequirements = standardRequirements,
        ),
    )
}

/**
 * Small format: wired like the medium image banner, but it requests with minimalRequirements and
 * renders through NativeSmallAdViewProvider.
 */
internal fun createSmallBanner(
    context: Context,
    appLifecycleTrackerService: AppLifecycleTrackerService,
    customUserEventBuilderService: CustomUserEventBuilderService,
    adUnitId: String,
    hasPrivacyAdChoicesIcon: Boolean,
): NativeBanner {
    return NativeBannerView(
        context = context,
        appLifecycleTrackerService = appLifecycleTrackerService,
        customUserEventBuilderService = customUserEventBuilderService,
        adUnitId = adUnitId,
        privacyEnabled = hasPrivacyAdChoicesIcon,
        nativeParams = NativeBannerView.NativeParams(
            nativeAdViewProvider = NativeSmallAdViewProvider(),
            externalLinkHandler = ViewContextFactory.createExternalLinkHandler(context),
            nativeAdOrtbRequestRequirements = minimalRequirements,
        ),
    )
}

internal fun createMediumVideoBanner(
    context: Context,
    appLifecycleTrackerService: AppLifecycleTrackerService,
    customUserEventBuilderService: CustomUserEventBuilderService,
    adUnitId: String,
    hasPrivacyAdChoicesIcon: Boolean,
): NativeBanner {
    // The handler is created once and held, so the video provider and NativeParams share one
    // instance, unlike the other two factories, which each build their own inline.
    val externalLinkHandler = ViewContextFactory.createExternalLinkHandler(context)
    return NativeBannerView(
        context = context,
        appLifecycleTrackerService = appLifecycleTrackerService,
        customUserEventBuilderService = customUserEventBuilderService,
        adUnitId = adUnitId,
        privacyEnabled = hasPrivacyAdChoicesIcon,
        nativeParams = NativeBannerView.NativeParams(
            nativeAdViewProvider = NativeMediumVideoAdViewProvider(externalLinkHandler),
            externalLinkHandler = externalLinkHandler,
            nativeAdOrtbRequestRequirements = videoRequirements,
        ),
    )
}
