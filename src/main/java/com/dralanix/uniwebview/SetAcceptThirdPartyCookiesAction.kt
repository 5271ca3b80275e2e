/*
 * Sets whether the host's web view accepts third-party cookies, through the process-wide
 * CookieManager.
 */
package com.dralanix.uniwebview

import android.webkit.CookieManager

class SetAcceptThirdPartyCookiesAction(private val accept: Boolean) : (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webViewHost.webView, accept)
    }
}
