/*
 * Stateless action that enables a host, so the shared instance can be reused.
 */
package com.dralanix.uniwebview

class EnableAction : (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.setEnabled(true)
    }

    companion object {
        val instance = EnableAction()
    }
}
