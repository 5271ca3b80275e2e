/*
 * Wraps a composable in a new ComposeView under MaterialTheme, handing it a full-width Modifier,
 * so native ad templates can be added as ordinary Android views.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView

internal fun NativeAdComposeViewWrapper(
    context: Context,
    content: @Composable (Modifier) -> Unit,
): ComposeView {
    val composeView = ComposeView(context)
    // The caller owns the returned view and must dispose its composition, as
    // VideoContainer.release does.
    composeView.setContent { MaterialTheme { content(Modifier.fillMaxWidth()) } }
    return composeView
}
