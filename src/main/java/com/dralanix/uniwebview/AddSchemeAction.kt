/*
 * Adds the given scheme to the rule filter's scheme list when invoked.
 */
package com.dralanix.uniwebview

class AddSchemeAction(private val scheme: String) : (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.webView.ruleFilter.schemeFilter.schemes.add(scheme)
    }
}
