/*
 * Adds the given domain to the web view's allowed domains when invoked.
 */
package com.dralanix.uniwebview

class AddAllowedDomainAction(private val domain: String) : (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.webView.domainFilter.allowedDomains.add(domain)
    }
}
