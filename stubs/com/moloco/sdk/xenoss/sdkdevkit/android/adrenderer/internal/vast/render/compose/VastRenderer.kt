// Stand-in for the ad network's VAST video renderer (not rebuilt): a box in the background colour
// with the overlay and the player's state as its controls; a tap is the video click.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdController
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastState

internal class VastClickActions(
    val onClick: () -> Unit,
    val onCtaClick: () -> Unit,
    val onCompanionClick: () -> Unit,
)

internal class VastControlsStyle(val color: Color)

internal fun defaultVastControls(style: VastControlsStyle): @Composable (VastState) -> Unit = { state ->
    Text(text = state.javaClass.simpleName, color = style.color)
}

@Composable
internal fun VastRenderer(
    adController: VastAdController,
    modifier: Modifier,
    backgroundColor: Color,
    companion: (@Composable () -> Unit)?,
    overlay: (@Composable () -> Unit)?,
    progressBar: (@Composable () -> Unit)?,
    ctaButton: (@Composable () -> Unit)?,
    closeButton: (@Composable () -> Unit)?,
    clickActions: VastClickActions,
    skipButton: (@Composable () -> Unit)?,
    controls: (@Composable (VastState) -> Unit)?,
) {
    val state by adController.state.collectAsState()
    Box(modifier.aspectRatio(16f / 9f).background(backgroundColor).clickable(onClick = clickActions.onClick)) {
        overlay?.invoke()
        controls?.invoke(state)
    }
}
