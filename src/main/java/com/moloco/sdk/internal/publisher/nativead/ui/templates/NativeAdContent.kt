/*
 * Holds the data for a native ad: the texts, icon URI and rating a template draws, plus optional
 * click handlers for each element and for the whole ad. Only the call to action always carries a
 * handler.
 */
package com.moloco.sdk.internal.publisher.nativead.ui.templates

public open class NativeAdContent(
    public val title: Title,
    public val subtitle: Title?,
    public val icon: Icon,
    public val rating: Rating?,
    public val cta: Cta,
    public val onInfoClick: (() -> Unit)?,
    public val onAdClick: (() -> Unit)?,
) {
    public class Title(
        public val text: String,
        public val onClick: (() -> Unit)?
    )

    public class Icon(
        public val uri: String,
        public val onClick: (() -> Unit)?,
    )

    public class Rating(
        public val rating: Float,
        public val ratingCount: Int,
        public val onClick: (() -> Unit)?,
    )

    public class Cta(
        public val text: String,
        public val onClick: () -> Unit
    )
}
