/*
 * Passes the flag to the web view's setSendDownloadEventForContextMenu when invoked.
 */
package com.dralanix.uniwebview

class SetDownloadContextMenuEventAction(private val enabled: Boolean) :
    (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.webView.setSendDownloadEventForContextMenu(enabled)
    }
}
