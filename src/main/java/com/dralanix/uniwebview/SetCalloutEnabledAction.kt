/*
 * Passes the flag to the web view's setCalloutEnabled when invoked.
 */
package com.dralanix.uniwebview

class SetCalloutEnabledAction(private val enabled: Boolean) :
    (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.webView.setCalloutEnabled(enabled)
    }
}
