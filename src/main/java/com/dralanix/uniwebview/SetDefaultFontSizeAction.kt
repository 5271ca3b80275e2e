/*
 * Passes the size to the web view's setDefaultFontSize when invoked.
 */
package com.dralanix.uniwebview

class SetDefaultFontSizeAction(private val fontSize: Int) :
    (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.webView.setDefaultFontSize(fontSize)
    }
}
