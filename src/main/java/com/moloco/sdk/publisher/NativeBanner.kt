/*
 * Abstract banner view whose subclasses load a native ad from bid response JSON and report show
 * events to an optional listener. It also exposes the load state, the view's visibility and the
 * request requirements.
 */
package com.moloco.sdk.publisher

import android.content.Context
import android.widget.FrameLayout
import kotlinx.coroutines.flow.StateFlow

/**
 * A banner view that loads and shows a native ad.
 */
public abstract class NativeBanner(context: Context) : FrameLayout(context) {
    public abstract fun destroy()

    public abstract fun getAdShowListener(): BannerAdShowListener?

    public abstract fun setAdShowListener(adShowListener: BannerAdShowListener?)

    public abstract fun getNativeAdOrtbRequestRequirements(): NativeAdOrtbRequestRequirements.Requirements

    public abstract fun isLoaded(): Boolean

    /**
     * Being a StateFlow, it gives collectors the current visibility at once and then each change.
     */
    public abstract fun isViewShown(): StateFlow<Boolean>

    public abstract fun load(bidResponseJson: String, listener: AdLoad.Listener?)
}
