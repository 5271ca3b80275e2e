/*
 * Starts a snapshot by closing any previous buffer and installing a fresh one. It captures only
 * when the target view has a nonzero width and height.
 */
package com.dralanix.uniwebview

import java.io.ByteArrayOutputStream

class StartSnapshotAction(private val eventName: String?) : (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.snapshotBuffer?.apply {
            try {
                close()
            } catch (e: Exception) {
                WebViewLogger.log(LogLevel.CRITICAL, "Snapshot buffer close exception: $e")
            }
        }
        // The buffer is replaced even if closing the old one threw.
        webViewHost.snapshotBuffer = ByteArrayOutputStream()

        val shouldRender = webViewHost.targetView.run { height > 0 && width > 0 }
        if (shouldRender) {
            webViewHost.snapshot = webViewHost.captureSnapshot(null)
            // The started event goes out only when a name was given and a capture happened.
            eventName?.let {
                webViewHost.eventSender.send(webViewHost.viewId, EventType.SnapshotRenderingStarted, it)
            }
        }
    }
}
