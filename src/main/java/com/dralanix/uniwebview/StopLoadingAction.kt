/*
 * Stops the host web view's current load; it is stateless, so one shared instance suffices.
 */
package com.dralanix.uniwebview

class StopLoadingAction : (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.webView.stopLoading()
    }

    companion object {
        val instance = StopLoadingAction()
    }
}
