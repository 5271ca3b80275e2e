/*
 * Sets the web view's cache mode from an integer. Any value other than 1, 2 or 3, including 0 or
 * negatives, falls back to LOAD_DEFAULT.
 */
package com.dralanix.uniwebview

import android.webkit.WebSettings

class SetCacheModeAction(private val cacheMode: Int) : (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        // Maps the plugin's cache mode values onto WebSettings modes
        webViewHost.webView.settings.cacheMode = when (cacheMode) {
            1 -> WebSettings.LOAD_NO_CACHE
            2 -> WebSettings.LOAD_CACHE_ELSE_NETWORK
            3 -> WebSettings.LOAD_CACHE_ONLY
            else -> WebSettings.LOAD_DEFAULT
        }
    }
}
