/*
 * Renders the medium image native ad format by mapping loaded NativeAdAssets into NativeAdData and
 * drawing them with NativeMediumImageAdTemplate inside a ComposeView. Every asset mapper receives
 * onAssetClick, so a click on any part reports back an asset id or null. The provider holds no
 * state, so destroy has nothing to release.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeAdData
import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeMediumImageAdTemplate
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdViewProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalShowError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAdAssets
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService

internal class NativeMediumImageAdViewProvider : NativeAdViewProvider {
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
        // Icon, body, main image and CTA are required: if any of their mappers returns null, no
        // view is built and the caller gets null.
        val icon = assets.mapIconAsset(onAssetClick) ?: return null
        val body = assets.buildBodyAsset(onAssetClick) ?: return null
        // The media shown in the template comes from buildMainImageAsset.
        val image = assets.buildMainImageAsset(onAssetClick) ?: return null
        val cta = assets.buildCtaButton(onAssetClick) ?: return null
        // Headline and rating are optional and go to the template even when null.
        val headline = assets.buildHeadlineAsset(onAssetClick)
        val rating = assets.buildRatingAsset(onAssetClick)
        // The result of privacyClickIfEnabled, given the flag and callback, fills the template's
        // privacyAdIcon slot.
        val privacyClick = privacyClickIfEnabled(privacyEnabled, onPrivacyClick)
        val itemClickAction = toEmptyIdClickAction(onAssetClick)

        val composable: @Composable (modifier: Modifier) -> Unit = { modifier ->
            NativeMediumImageAdTemplate(
                modifier = modifier,
                nativeAdData = NativeAdData(
                    headline = headline,
                    body = body,
                    icon = icon,
                    rating = rating,
                    callToAction = cta,
                    privacyAdIcon = privacyClick,
                    itemClickAction = itemClickAction,
                    media = image,
                ),
            )
        }
        return NativeAdComposeViewWrapper(context, composable)
    }

    override fun destroy() {
        // No-op
    }
}
