/*
 * Scales float color components by 255 into an ARGB int and applies it to the host's web view and
 * to the shared overlay view, if one exists.
 */
package com.dralanix.uniwebview

import android.graphics.Color

class SetBackgroundColorAction(
    private val r: Float,
    private val g: Float,
    private val b: Float,
    private val a: Float
) : (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        // Converting to Int truncates rather than rounds, so 0.5 gives 127.5, which becomes 127.
        val alpha = (a * 255).toInt()
        val red = (r * 255).toInt()
        val green = (g * 255).toInt()
        val blue = (b * 255).toInt()

        val colorInt =
            Color.argb(alpha, red, green, blue)

        webViewHost.webView.setBackgroundColor(colorInt)
        WebViewHost.overlayView?.setBackgroundColor(colorInt)
    }
}
