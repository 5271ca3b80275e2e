/*
 * Scrolls the host's web view to the stored x, y position, with or without animation.
 */
package com.dralanix.uniwebview

class DelegateCallAction(private val x: Int, private val y: Int, private val animated: Boolean) :
    (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.webView.setScrollPosition(x, y, animated)
    }
}
