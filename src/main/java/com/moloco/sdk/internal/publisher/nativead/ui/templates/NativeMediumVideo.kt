package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.moloco.sdk.internal.publisher.nativead.VideoContainer
import com.moloco.sdk.internal.publisher.nativead.ui.NativeButton
import com.moloco.sdk.internal.publisher.nativead.ui.NativeIcon
import com.moloco.sdk.internal.publisher.nativead.ui.NativeRating
import com.moloco.sdk.internal.publisher.nativead.ui.NativeSubtitle
import com.moloco.sdk.internal.publisher.nativead.ui.NativeText
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAd

/**
 * The content of the medium video template: the native ad's elements and the video.
 */
internal class MediumVideoContent(
    val mediaItem: VideoAd,
    title: NativeAdContent.Title,
    subtitle: NativeAdContent.Title?,
    icon: NativeAdContent.Icon,
    rating: NativeAdContent.Rating?,
    cta: NativeAdContent.Cta,
    onInfoClick: (() -> Unit)?,
    onAdClick: (() -> Unit)?,
) : NativeAdContent(title, subtitle, icon, rating, cta, onInfoClick, onAdClick) {
    class VideoAd(val vastAd: VastAd, val onItemClick: (() -> Unit)?)
}

/**
 * The video on top, hosted in a VideoContainer, then icon, texts, rating and call to action.
 */
@Composable
internal fun NativeMediumVideo(modifier: Modifier, mediumVideoContent: MediumVideoContent) {
    val data = mediumVideoContent
    NativeContainer(
        modifier = modifier,
        hasSubtitle = data.subtitle != null,
        onAttributionClick = data.onInfoClick,
        onAdClick = data.onAdClick,
    ) { hasSubtitle ->
        Column {
            val videoAd = data.mediaItem
            AndroidView(
                factory = { context -> VideoContainer(context, videoAd.vastAd, videoAd.onItemClick ?: {}) },
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                onRelease = { it.release() },
            )
            Row(
                modifier = Modifier.padding(
                    start = HorizontalPadding,
                    top = if (hasSubtitle) PaddingSmall else PaddingLarge,
                    end = HorizontalPadding,
                    bottom = PaddingLarge,
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NativeIcon(uri = data.icon.uri, onClick = data.icon.onClick)
                Column(
                    modifier = Modifier.weight(1f).padding(start = PaddingSmall),
                    verticalArrangement = Arrangement.Top,
                ) {
                    NativeText(text = data.title.text, onClick = data.title.onClick)
                    data.subtitle?.let { NativeSubtitle(text = it.text, onClick = it.onClick) }
                    data.rating?.let {
                        NativeRating(rating = it.rating.toInt(), ratingCount = it.ratingCount, onClick = it.onClick)
                    }
                }
                NativeButton(
                    modifier = Modifier.padding(start = PaddingSmall),
                    text = data.cta.text,
                    onClick = data.cta.onClick,
                )
            }
        }
    }
}
