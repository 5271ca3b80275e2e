package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.moloco.sdk.internal.publisher.nativead.ui.NativeButton
import com.moloco.sdk.internal.publisher.nativead.ui.NativeIcon
import com.moloco.sdk.internal.publisher.nativead.ui.NativeRating
import com.moloco.sdk.internal.publisher.nativead.ui.NativeSubtitle
import com.moloco.sdk.internal.publisher.nativead.ui.NativeText
import com.moloco.sdk.internal.publisher.nativead.ui.UriImage

/**
 * What the medium image template shows; [body] is its title and [headline] its subtitle.
 */
internal class NativeAdData(
    val headline: NativeAdContent.Title?,
    val body: NativeAdContent.Title,
    val icon: NativeAdContent.Icon,
    val rating: NativeAdContent.Rating?,
    val callToAction: NativeAdContent.Cta,
    val privacyAdIcon: (() -> Unit)?,
    val itemClickAction: (() -> Unit)?,
    val media: NativeAdContent.Icon,
)

/**
 * The media image on top, then icon, texts, rating and call to action in a row.
 */
@Composable
internal fun NativeMediumImageAdTemplate(modifier: Modifier, nativeAdData: NativeAdData) {
    NativeContainer(
        modifier = modifier,
        hasSubtitle = nativeAdData.headline != null,
        onAttributionClick = nativeAdData.privacyAdIcon,
        onAdClick = nativeAdData.itemClickAction,
    ) { hasSubtitle ->
        Column {
            val media = nativeAdData.media
            UriImage(
                uri = media.uri,
                modifier = Modifier.fillMaxWidth().aspectRatio(1.91f)
                    .then(media.onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier),
            )
            NativeDetailsRow(
                hasSubtitle, nativeAdData.icon, nativeAdData.body, nativeAdData.headline,
                nativeAdData.rating, nativeAdData.callToAction,
            )
        }
    }
}

/**
 * Below the media of the medium templates: icon, title, subtitle and rating, and the call to action.
 */
@Composable
internal fun NativeDetailsRow(
    hasSubtitle: Boolean,
    icon: NativeAdContent.Icon,
    title: NativeAdContent.Title,
    subtitle: NativeAdContent.Title?,
    rating: NativeAdContent.Rating?,
    cta: NativeAdContent.Cta,
) {
    Row(
        modifier = Modifier.padding(
            start = HorizontalPadding,
            top = if (hasSubtitle) PaddingSmall else PaddingLarge,
            end = HorizontalPadding,
            bottom = PaddingLarge,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NativeIcon(uri = icon.uri, onClick = icon.onClick)
        Column(
            modifier = Modifier.weight(1f).padding(start = PaddingSmall),
            verticalArrangement = Arrangement.Top,
        ) {
            NativeText(text = title.text, onClick = title.onClick)
            subtitle?.let { NativeSubtitle(text = it.text, onClick = it.onClick) }
            rating?.let { NativeRating(rating = it.rating.toInt(), ratingCount = it.ratingCount, onClick = it.onClick) }
        }
        NativeButton(modifier = Modifier.padding(start = PaddingSmall), text = cta.text, onClick = cta.onClick)
    }
}
