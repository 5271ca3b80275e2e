/*
 * A native banner that hosts a BannerAdContainer filling its whole area, and forwards load,
 * show-listener, loaded-state and shown-state calls to it. The container gets a renderer lambda
 * that builds the renderer through AdRendererFactory. That lambda uses the response's ad markup
 * plus the view provider, link handler and privacy flag carried in NativeParams. The container
 * also gets createNativeBannerAdShowListener to convert show listeners. The ortb requirements come
 * from NativeParams once and are returned as given, and destroy tears the container down before
 * detaching it.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import com.moloco.sdk.internal.publisher.BannerAdContainer
import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements
import com.moloco.sdk.publisher.NativeBanner
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRendererFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdViewProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import kotlinx.coroutines.flow.StateFlow

internal class NativeBannerView(
    context: Context,
    appLifecycleTrackerService: AppLifecycleTrackerService,
    customUserEventBuilderService: CustomUserEventBuilderService,
    adUnitId: String,
    isShowV2: Boolean = false,
    privacyEnabled: Boolean,
    nativeParams: NativeParams,
) : NativeBanner(context) {
    /**
     * The view provider and link handler feed only the renderer; the requirements are only
     * returned by getNativeAdOrtbRequestRequirements.
     */
    internal class NativeParams(
        val nativeAdViewProvider: NativeAdViewProvider,
        val externalLinkHandler: ExternalLinkHandler,
        val nativeAdOrtbRequestRequirements: NativeAdOrtbRequestRequirements.Requirements,
    )

    /**
     * The lambda's context and customUserEventBuilderService parameters shadow the constructor
     * ones, so the renderer uses whatever values the container passes when it invokes the lambda.
     */
    private val adContainer: BannerAdContainer<NativeAdShowListener> =
        BannerAdContainer(
            context = context,
            appLifecycleTrackerService = appLifecycleTrackerService,
            customUserEventBuilderService = customUserEventBuilderService,
            adUnitId = adUnitId,
            showAdRenderer = { context, customUserEventBuilderService, adResponse ->
                AdRendererFactory.create(
                    context = context,
                    customUserEventBuilderService = customUserEventBuilderService,
                    adMarkup = adResponse.adMarkup(),
                    viewProvider = nativeParams.nativeAdViewProvider,
                    externalLinkHandler = nativeParams.externalLinkHandler,
                    privacyEnabled = privacyEnabled,
                )
            },
            adShowListenerMapper = ::createNativeBannerAdShowListener,
            isShowV2 = isShowV2,
        )

    init {
        // Runs during construction, so the container is attached at once and sized with
        // MATCH_PARENT to the banner's full width and height.
        addView(
            adContainer,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }

    private val requirements: NativeAdOrtbRequestRequirements.Requirements = nativeParams.nativeAdOrtbRequestRequirements

    override fun destroy() {
        // The container is destroyed first, then removed as this view's child.
        adContainer.destroy()
        removeView(adContainer)
    }

    override fun getAdShowListener(): BannerAdShowListener? = adContainer.getAdShowListener()

    override fun getNativeAdOrtbRequestRequirements(): NativeAdOrtbRequestRequirements.Requirements = requirements

    override fun isLoaded(): Boolean = adContainer.isLoaded()

    override fun isViewShown(): StateFlow<Boolean> = adContainer.isViewShown()

    /**
     * Expression body: returns whatever adContainer.load returns; a null listener is passed
     * through unchanged.
     */
    override fun load(
        bidResponseJson: String,
        listener: AdLoad.Listener?,
    ) = adContainer.load(bidResponseJson, listener)

    override fun setAdShowListener(adShowListener: BannerAdShowListener?) = adContainer.setAdShowListener(adShowListener)

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch event goes to DetectTouchUtils with this view before normal dispatch; only
        // super's result decides whether the event is consumed.
        DetectTouchUtils.viewOnTouch("com.moloco", this, ev);
        return super.dispatchTouchEvent(ev)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The zero-size branch is never taken; the view is always measured normally.
        if (1 == 0) {
            setMeasuredDimension(0, 0);
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }


}
