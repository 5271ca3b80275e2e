/*
 * Builds a medium native ad view that plays a video asset as a VAST ad next to text, image, rating
 * and CTA elements, and forwards the ad's playback state to the caller. createNativeAdView creates
 * a VastAd and a MainScope and stores both in fields, and destroy releases them. Each successful
 * call therefore tears down the previous ad first. The view is a Compose template hosted in
 * NativeAdComposeViewWrapper.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import android.view.View
import com.moloco.sdk.internal.publisher.nativead.ui.templates.MediumVideoContent
import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeMediumVideo
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdViewProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.ErrorType
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalShowError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAdAssets
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastState
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class NativeMediumVideoAdViewProvider(private val externalLinkHandler: ExternalLinkHandler) : NativeAdViewProvider {
    /**
     * Held so destroy() can release the ad; only the ad from the most recent successful call is
     * kept.
     */
    private var vastAd: VastAd? = null
    /**
     * Scope of the state collector; cancelling it stops state callbacks for the old ad.
     */
    private var scope: CoroutineScope? = null
    override fun destroy() {
        vastAd?.destroy()
        vastAd = null
        scope?.cancel()
        scope = null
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
        // A missing body, main image, CTA or video key 3 returns null before destroy() runs, so an
        // ad from an earlier call stays alive.
        val body = assets.buildBodyAsset(onAssetClick) ?: return null // Body asset is required
        val icon = assets.buildMainImageAsset(onAssetClick) ?: return null // Main image asset is required
        val cta = assets.buildCtaButton(onAssetClick) ?: return null // CTA button asset is required
        val videoAsset = assets.videos[3] ?: return null
        // Releases the previous ad and cancels its collector before both fields are replaced, so
        // an earlier ad no longer reports completion or errors.
        destroy()
        val newScope = MainScope()
        scope = newScope
        val vastAd = VastAdFactory.create(
            videoAsset.data,
            externalLinkHandler,
            context,
            customUserEventBuilderService,
            true,
            false,
            0,
            0,
            0,
            false,
            false
        ).also { this.vastAd = it }
        // Completed and NotCompleted report true or false to onVastCompletionStatus, and Failed
        // reports a load error with code RENDER_ERROR. All other states are ignored. Callbacks run
        // on the main thread because the collector is launched in MainScope.
        vastAd.state.onEach {
            when (it) {
                is VastState.Completed -> onVastCompletionStatus(true)
                is VastState.NotCompleted -> onVastCompletionStatus(false)
                is VastState.Failed -> {
                    onError(ErrorType.NATIVE_AD_MEDIUM_VIEW_VAST_ASSET_LOAD_ERROR, RENDER_ERROR)
                }
                else -> {}
            }
        }.launchIn(newScope)
        // Playback starts here, after the state collector is attached and before the view is
        // returned.
        vastAd.start()
        // The composable captures this same vastAd instance, so the view renders the ad that this
        // provider owns and that destroy() releases.
        return NativeAdComposeViewWrapper(context) { modifier ->
            NativeMediumVideo(
                modifier = modifier,
                mediumVideoContent = MediumVideoContent(
                    mediaItem = MediumVideoContent.VideoAd(
                        vastAd = vastAd,
                        onItemClick = videoAsset.toItemClickAction(onAssetClick),
                    ),
                    title = body,
                    subtitle = assets.buildHeadlineAsset(onAssetClick),
                    icon = icon,
                    rating = assets.buildRatingAsset(onAssetClick),
                    cta = cta,
                    onInfoClick = privacyClickIfEnabled(privacyEnabled, onPrivacyClick),
                    onAdClick = toEmptyIdClickAction(onAssetClick),
                )
            )
        }
    }

    private companion object {
        const val RENDER_ERROR = 3
    }
}
