package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val HorizontalPadding = 16.dp

/**
 * White card of a native ad with the "Ad" attribution on top and, when [onAttributionClick] is
 * given, the privacy info control beside it. [hasSubtitle] is handed back to [content].
 */
@Composable
internal fun NativeContainer(
    modifier: Modifier,
    hasSubtitle: Boolean,
    onAttributionClick: (() -> Unit)?,
    onAdClick: (() -> Unit)?,
    content: @Composable (Boolean) -> Unit,
) {
    Column(
        modifier = modifier
            .background(Color.White)
            .then(if (onAdClick != null) Modifier.clickable(onClick = onAdClick) else Modifier),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = HorizontalPadding, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(text = "Ad", color = Color(0xFF5F6368), fontSize = 11.sp)
            if (onAttributionClick != null) {
                Text(
                    text = "i",
                    modifier = Modifier.clickable(onClick = onAttributionClick).padding(horizontal = 6.dp),
                    color = Color(0xFF1A73E8),
                    fontSize = 11.sp,
                )
            }
        }
        content(hasSubtitle)
    }
}
