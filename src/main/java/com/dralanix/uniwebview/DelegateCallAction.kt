package com.dralanix.uniwebview

/**
 * The three values are passed through unchanged in this order.
 */
class DelegateCallAction(private val callId: Int, private val code: Int, private val result: Boolean) :
    (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.webView.setScrollPosition(callId, code, result)
    }
}
