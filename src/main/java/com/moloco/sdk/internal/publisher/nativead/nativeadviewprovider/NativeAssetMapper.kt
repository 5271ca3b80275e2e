/*
 * Turns the icon entry of a NativeAdAssets image map into template content with a click action.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeAdContent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAdAssets

internal fun NativeAdAssets.mapIconAsset(onAssetIdClick: (Int?) -> Unit): NativeAdContent.Icon? {
    // Uses the image keyed 1; a missing entry yields null, which the medium image provider treats
    // as a missing required asset.
    val iconAsset = this.images[1] ?: return null
    return NativeAdContent.Icon(
        uri = iconAsset.uri,
        onClick = iconAsset.toItemClickAction(onAssetIdClick),
    )
}
