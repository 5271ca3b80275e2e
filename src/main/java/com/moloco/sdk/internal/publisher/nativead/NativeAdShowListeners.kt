/*
 * Adapts a VastAdShowListener to NativeAdShowListener by delegating every VastAdShowListener
 * member to the given instance, adding nothing.
 */
package com.moloco.sdk.internal.publisher.nativead

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.VastAdShowListener

/**
 * Passed as BannerAdContainer's listener mapper for native banners.
 */
internal fun createNativeBannerAdShowListener(vastAdShowListener: VastAdShowListener): NativeAdShowListener =
    wrapShowListener(vastAdShowListener)

internal fun wrapShowListener(vastAdShowListener: VastAdShowListener): NativeAdShowListener =
    object : NativeAdShowListener, VastAdShowListener by vastAdShowListener {}
