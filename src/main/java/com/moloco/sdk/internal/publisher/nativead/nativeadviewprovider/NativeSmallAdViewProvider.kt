/*
 * Builds the small native ad view by filling the Compose NativeSmall template from the shared
 * asset builders. There is no video and no state kept between calls, so each call creates an
 * independent view.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import android.view.View
import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeAdContent
import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeSmall
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdViewProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalShowError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAdAssets
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService

internal class NativeSmallAdViewProvider : NativeAdViewProvider {
    /**
     * Nothing is held between calls, so destroy has no work and createNativeAdView needs no
     * cleanup before it is called again.
     */
    override fun destroy() {
        // No destroyable resources
    }

    override fun createNativeAdView(
        context: Context,
        customUserEventBuilderService: CustomUserEventBuilderService,
        assets: NativeAdAssets,
        onAssetClick: (Int?) -> Unit,
        onVastCompletionStatus: (Boolean) -> Unit,
        privacyEnabled: Boolean,
        onPrivacyClick: () -> Unit,
        onError: (InternalShowError, Int) -> Unit,
    ): View? {
        // Body, main image and CTA are required, and any of them missing yields null and no view.
        // Headline and rating are optional and may be null in the content.
        val body = assets.buildBodyAsset(onAssetClick) ?: return null // Body asset is required
        val icon = assets.buildMainImageAsset(onAssetClick) ?: return null // Main image asset is required
        // onInfoClick stays null unless privacyEnabled is true, and onAdClick reports a null asset
        // id for clicks on the ad as a whole.
        val cta = assets.buildCtaButton(onAssetClick) ?: return null // CTA button asset is required
        // The main image asset fills the icon slot while the body fills title.
        val content = NativeAdContent(
            title = body,
            subtitle = assets.buildHeadlineAsset(onAssetClick),
            icon = icon,
            rating = assets.buildRatingAsset(onAssetClick),
            cta = cta,
            onInfoClick = privacyClickIfEnabled(privacyEnabled, onPrivacyClick),
            onAdClick = toEmptyIdClickAction(onAssetClick)
        )

        return NativeAdComposeViewWrapper(context) { modifier ->
            NativeSmall(
                modifier = modifier,
                data = content,
            )
        }
    }
}
