package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors

/**
 * An error that stopped an ad from showing.
 */
public interface InternalShowError

/**
 * Its entries are InternalShowError values, so they can be passed straight to onShowError.
 */
public enum class ErrorType : InternalShowError {
    NATIVE_AD_MEDIUM_VIEW_VAST_ASSET_LOAD_ERROR,
}
