/*
 * Passes the stored name and value to the web view's evaluateScript when invoked.
 */
package com.dralanix.uniwebview

class EvaluateScriptAction(private val name: String, private val value: String) :
    (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.webView.evaluateScript(name, value)
    }
}
