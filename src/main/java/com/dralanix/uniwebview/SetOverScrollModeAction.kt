/*
 * Maps a boolean onto the web view's over-scroll mode: true gives OVER_SCROLL_ALWAYS, and false
 * gives OVER_SCROLL_NEVER.
 */
package com.dralanix.uniwebview

import android.view.View

class SetOverScrollModeAction(private val overScrollEnabled: Boolean) :
    (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.webView.overScrollMode = if (overScrollEnabled) {
            View.OVER_SCROLL_ALWAYS
        } else {
            View.OVER_SCROLL_NEVER
        }
    }
}
