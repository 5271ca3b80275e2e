/*
 * Helpers that turn entries of NativeAdAssets into NativeAdContent pieces and click lambdas for
 * the native ad view providers. Entries are looked up by fixed integer keys in labels, texts and
 * images. Each builder returns null when its key is absent, and the providers use that null to
 * decide whether the ad can be shown. Every click lambda ends in the shared onAssetIdClick,
 * passing an asset id or null.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeAdContent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAdAssets
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAsset

/**
 * Yields a click handler only when the asset has a link; with no link the element gets null and
 * has no click action.
 */
internal fun NativeAsset.toItemClickAction(onAssetIdClick: (Int?) -> Unit): (() -> Unit)? {
    return this.link?.let { { onAssetIdClick(this.id) } }
}

/**
 * Never returns null despite the nullable type; the null id marks a click not tied to a single
 * asset.
 */
internal fun toEmptyIdClickAction(onAssetIdClick: (Int?) -> Unit): (() -> Unit)? {
    return { onAssetIdClick(null) }
}

internal fun privacyClickIfEnabled(privacyEnabled: Boolean, onPrivacyClick: () -> Unit): (() -> Unit)? {
    return if (privacyEnabled) {
        onPrivacyClick
    } else {
        null
    }
}

internal fun NativeAdAssets.buildBodyAsset(onAssetIdClick: (Int?) -> Unit): NativeAdContent.Title? {
    return labels[4]?.let {
        NativeAdContent.Title(
            text = it.text,
            onClick = it.toItemClickAction(onAssetIdClick),
        )
    }
}

internal fun NativeAdAssets.buildHeadlineAsset(onAssetIdClick: (Int?) -> Unit): NativeAdContent.Title? {
    return texts[5]?.let {
        NativeAdContent.Title(
            text = it.text,
            onClick = it.toItemClickAction(onAssetIdClick),
        )
    }
}

internal fun NativeAdAssets.buildRatingAsset(onAssetIdClick: (Int?) -> Unit): NativeAdContent.Rating? {
    // Non-numeric text such as "4.5 stars" fails toFloatOrNull and becomes 0f, while "4.5" gives
    // 4.5f.
    return texts[7]?.let {
        NativeAdContent.Rating(
            rating = it.text.toFloatOrNull() ?: 0f,
            ratingCount = 5,
            onClick = it.toItemClickAction(onAssetIdClick),
        )
    }
}

/**
 * Reads image key 0, the main image.
 */
internal fun NativeAdAssets.buildMainImageAsset(onAssetIdClick: (Int?) -> Unit): NativeAdContent.Icon? {
    return images[0]?.let {
        NativeAdContent.Icon(
            uri = it.uri,
            onClick = it.toItemClickAction(onAssetIdClick),
        )
    }
}

internal fun NativeAdAssets.buildMediaAsset(onAssetIdClick: (Int?) -> Unit): NativeAdContent.Title? {
    return labels[6]?.let {
        NativeAdContent.Title(
            text = it.text,
            onClick = it.toItemClickAction(onAssetIdClick),
        )
    }
}

internal fun NativeAdAssets.buildCtaButton(onAssetIdClick: (Int?) -> Unit): NativeAdContent.Cta? {
    // Unlike the other builders, the CTA is always clickable and reports its id even when the
    // asset has no link.
    return texts[8]?.let {
        NativeAdContent.Cta(
            text = it.text,
            onClick = { onAssetIdClick(it.id) }
        )
    }
}
