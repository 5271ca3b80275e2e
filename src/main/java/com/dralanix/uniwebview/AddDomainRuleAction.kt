/*
 * Adds the given domain to the rule filter's domain rules when invoked.
 */
package com.dralanix.uniwebview

class AddDomainRuleAction(private val domain: String) : (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.webView.ruleFilter.domainRules.add(domain)
    }
}
