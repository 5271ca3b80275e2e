/*
 * Lays out a compact native ad from a NativeAdContent inside a NativeContainer. The icon sits on
 * the left, then a column with the title above a row that holds the subtitle and rating next to
 * the call-to-action button. Subtitle and rating are drawn only when their fields are non-null.
 * Each element gets its own click handler from the data, while the container receives the info and
 * whole-ad handlers.
 */
package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.moloco.sdk.internal.publisher.nativead.ui.NativeButton
import com.moloco.sdk.internal.publisher.nativead.ui.NativeIcon
import com.moloco.sdk.internal.publisher.nativead.ui.NativeRating
import com.moloco.sdk.internal.publisher.nativead.ui.NativeSubtitle
import com.moloco.sdk.internal.publisher.nativead.ui.NativeText

val PaddingMedium = 14.dp
val PaddingLarge = 18.dp
val PaddingSmall = 10.dp

@Composable
public fun NativeSmall(
    modifier: Modifier = Modifier,
    data: NativeAdContent,
) {

    // Whether a subtitle exists is passed to the container, and the flag it hands back sets the
    // row's top padding: 0.dp with a subtitle, PaddingLarge (18.dp) without one. The bottom
    // padding stays 18.dp either way.
    NativeContainer(
        modifier = modifier,
        hasSubtitle = data.subtitle != null,
        onAttributionClick = data.onInfoClick,
        onAdClick = data.onAdClick
    ) { hasSubtitle ->
        Row(
            modifier = Modifier.padding(
                start = HorizontalPadding,
                top = if (hasSubtitle) 0.dp else PaddingLarge,
                end = HorizontalPadding,
                bottom = PaddingLarge
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            NativeIcon(
                uri = data.icon.uri,
                onClick = data.icon.onClick
            )

            Column(
                modifier = Modifier.padding(start = PaddingSmall),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                NativeText(
                    text = data.title.text,
                    onClick = data.title.onClick
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) makes this column take only the width left after the button is
                    // measured, so the text column shrinks instead of the button.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        data.subtitle?.let { subtitle ->
                            NativeSubtitle(
                                text = subtitle.text,
                                onClick = subtitle.onClick
                            )
                        }

                        data.rating?.let { rating ->
                            NativeRating(
                                rating = rating.rating.toInt(),
                                ratingCount = rating.ratingCount,
                                onClick = rating.onClick
                            )
                        }
                    }
                    // The start padding keeps PaddingSmall (10.dp) between the text column and the
                    // button.
                    NativeButton(
                        modifier = Modifier.padding(start = PaddingSmall),
                        text = data.cta.text,
                        onClick = data.cta.onClick
                    )
                }
            }
        }
    }
}
