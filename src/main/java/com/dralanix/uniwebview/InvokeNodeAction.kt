/*
 * Holds a rectangle, two scale factors and a label, and forwards them unchanged to the host's
 * invokeNode, returning that call's result, which may be null.
 */
package com.dralanix.uniwebview

class InvokeNodeAction(private val x: Int,
                       private val y: Int,
                       private val width: Int,
                       private val height: Int,
                       private val scaleX: Float,
                       private val scaleY: Float,
                       private val label: String) : (WebViewHost) -> Any? {
    override fun invoke(webViewHost: WebViewHost): Any? {
        return webViewHost.invokeNode(x, y, width, height, scaleX, scaleY, label)
    }
}
