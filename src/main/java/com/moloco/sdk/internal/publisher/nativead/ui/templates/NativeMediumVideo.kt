/*
 * Renders the medium video native template. MediumVideoContent holds the shared native elements
 * plus a VideoAd, and NativeMediumVideo lays them out inside NativeContainer as a column: a
 * classic Android video view on top, the details row below. The video view is built from the VAST
 * ad and released when it leaves the composition.
 */
package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.moloco.sdk.internal.publisher.nativead.VideoContainer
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
    /**
     * When onItemClick is null, the video container gets a click handler that does nothing.
     */
    class VideoAd(val vastAd: VastAd, val onItemClick: (() -> Unit)?)
}

/**
 * The video on top, hosted in a VideoContainer, then icon, texts, rating and call to action.
 */
@Composable
internal fun NativeMediumVideo(modifier: Modifier, mediumVideoContent: MediumVideoContent) {
    NativeContainer(
        modifier = modifier,
        hasSubtitle = mediumVideoContent.subtitle != null,
        onAttributionClick = mediumVideoContent.onInfoClick,
        onAdClick = mediumVideoContent.onAdClick,
    ) { hasSubtitle ->
        Column {
            val videoAd = mediumVideoContent.mediaItem
            // The factory runs only when the view is first created, so a later videoAd is not
            // picked up. The 16:9 ratio derives the height from the full width; for example, 360
            // wide gives 202.5 high.
            AndroidView(
                factory = { context -> VideoContainer(context, videoAd.vastAd, videoAd.onItemClick ?: {}) },
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                onRelease = { it.release() },
            )
            NativeDetailsRow(
                hasSubtitle, mediumVideoContent.icon, mediumVideoContent.title, mediumVideoContent.subtitle,
                mediumVideoContent.rating, mediumVideoContent.cta,
            )
        }
    }
}
