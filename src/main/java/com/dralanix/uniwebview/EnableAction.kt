package com.dralanix.uniwebview

/**
 * Stateless, so the shared instance can be reused for every host.
 */
class EnableAction : (WebViewHost) -> Unit {
    override fun invoke(thisWhost: WebViewHost) {
        thisWhost.setEnabled(true)
    }

    companion object {
        val instance = EnableAction()
    }
}
