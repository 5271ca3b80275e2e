package com.moloco.sdk.internal.publisher

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.VastAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONException

/**
 * Loads a bid response, renders its ad through [showAdRenderer] and shows the ad's view inside
 * itself. The publisher's show listener reaches the renderer through [adShowListenerMapper].
 */
internal class BannerAdContainer<L : VastAdShowListener>(
    context: Context,
    appLifecycleTrackerService: AppLifecycleTrackerService,
    private val customUserEventBuilderService: CustomUserEventBuilderService,
    adUnitId: String,
    private val showAdRenderer: (Context, CustomUserEventBuilderService, BidResponse) -> AdRenderer,
    private val adShowListenerMapper: (BannerAdShowListener) -> L,
    isShowV2: Boolean,
) : FrameLayout(context) {
    private var adShowListener: BannerAdShowListener? = null
    private var renderer: AdRenderer? = null
    private val viewShown = MutableStateFlow(false)

    fun load(bidResponseJson: String, listener: AdLoad.Listener?) {
        val adRenderer = try {
            showAdRenderer(context, customUserEventBuilderService, BidResponse.parse(bidResponseJson))
        } catch (e: JSONException) {
            MolocoLogger.error("BannerAdContainer", "load()", e)
            listener?.onAdLoadFailed("Invalid bid response: ${e.message}")
            return
        }
        destroy()
        adRenderer.listener = adShowListener?.let(adShowListenerMapper)
        val adView = adRenderer.createView()
        if (adView == null) {
            adRenderer.destroy()
            listener?.onAdLoadFailed("The ad's assets don't fit this banner")
            return
        }
        renderer = adRenderer
        addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        listener?.onAdLoadSuccess()
        viewShown.value = true
        adRenderer.listener?.onShowSuccess()
    }

    fun isLoaded(): Boolean = renderer != null

    fun isViewShown(): StateFlow<Boolean> = viewShown

    fun getAdShowListener(): BannerAdShowListener? = adShowListener

    fun setAdShowListener(adShowListener: BannerAdShowListener?) {
        this.adShowListener = adShowListener
        renderer?.listener = adShowListener?.let(adShowListenerMapper)
    }

    fun destroy() {
        renderer?.destroy()
        renderer = null
        removeAllViews()
        viewShown.value = false
    }
}
