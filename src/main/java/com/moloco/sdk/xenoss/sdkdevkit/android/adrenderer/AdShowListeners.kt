package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalShowError

/**
 * Listener of an ad's show events.
 */
public interface VastAdShowListener {
    public fun onShowSuccess()

    public fun onClick()

    /**
     * Whether the video played to its end.
     */
    public fun onVastCompletionStatus(completed: Boolean)

    /**
     * error says what stopped the show, and errorCode adds an Int code.
     */
    public fun onShowError(error: InternalShowError, errorCode: Int)
}

/**
 * Listener of a native ad's show events.
 */
public interface NativeAdShowListener : VastAdShowListener
