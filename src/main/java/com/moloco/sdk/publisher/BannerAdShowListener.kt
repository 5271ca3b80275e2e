package com.moloco.sdk.publisher

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.VastAdShowListener

/**
 * Listener of a banner's show events.
 */
public interface BannerAdShowListener : VastAdShowListener
