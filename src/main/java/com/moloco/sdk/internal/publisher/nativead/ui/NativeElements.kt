package com.moloco.sdk.internal.publisher.nativead.ui

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastControlsStyle

private val TextColor = Color(0xFF202124)
private val SubtitleColor = Color(0xFF5F6368)
private val RatingColor = Color(0xFFF9A825)
private val ButtonColor = Color(0xFF1A73E8)
private val PlaceholderColor = Color(0xFFDADCE0)

private fun Modifier.clickableIf(onClick: (() -> Unit)?): Modifier =
    if (onClick != null) clickable(onClick = onClick) else this

/**
 * The image at [uri] (file, content or resource uri), or a plain grey box when it can't be read.
 */
@Composable
internal fun UriImage(uri: String, modifier: Modifier) {
    val context = LocalContext.current
    val bitmap: ImageBitmap? = remember(uri) {
        runCatching {
            context.contentResolver.openInputStream(Uri.parse(uri))?.use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
        }.getOrNull()
    }
    if (bitmap != null) {
        Image(bitmap = bitmap, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)
    } else {
        Box(modifier.background(PlaceholderColor))
    }
}

@Composable
internal fun NativeIcon(uri: String, onClick: (() -> Unit)?) {
    UriImage(uri, Modifier.size(48.dp).clickableIf(onClick))
}

@Composable
internal fun NativeText(text: String, onClick: (() -> Unit)?) {
    Text(
        text = text,
        modifier = Modifier.clickableIf(onClick),
        color = TextColor,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
internal fun NativeSubtitle(text: String, onClick: (() -> Unit)?) {
    Text(
        text = text,
        modifier = Modifier.clickableIf(onClick),
        color = SubtitleColor,
        fontSize = 13.sp,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * [rating] filled stars out of [ratingCount].
 */
@Composable
internal fun NativeRating(rating: Int, ratingCount: Int, onClick: (() -> Unit)?) {
    Text(
        text = "★".repeat(rating.coerceIn(0, ratingCount)) + "☆".repeat((ratingCount - rating).coerceIn(0, ratingCount)),
        modifier = Modifier.clickableIf(onClick),
        color = RatingColor,
        fontSize = 13.sp,
    )
}

@Composable
internal fun NativeButton(modifier: Modifier, text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(backgroundColor = ButtonColor, contentColor = Color.White),
    ) {
        Text(text = text, maxLines = 1)
    }
}

/**
 * A light scrim over the video so the controls stay readable.
 */
internal fun nativeVideoOverlay(): @Composable () -> Unit = {
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.15f)))
}

internal val nativeVideoControlsStyle = VastControlsStyle(color = Color.White)
