package com.dralanix.uniwebview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.io.ByteArrayOutputStream

/**
 * One web view the game shows over the activity's content, under the name (viewId) the game gave it.
 */
class WebViewHost(activity: Activity, val viewId: String, val eventSender: EventSender) {
    val webView = UniWebView(activity, viewId, eventSender)

    /** The host's view: the frame the web view fills. */
    val targetView: View = FrameLayout(activity).apply { addView(webView, FrameLayout.LayoutParams(MATCH, MATCH)) }
    var snapshotBuffer: ByteArrayOutputStream? = null
    var snapshot: Bitmap? = null

    init {
        if (overlayView?.context !== activity) {
            overlayView = View(activity).also { activity.addContentView(it, FrameLayout.LayoutParams(MATCH, MATCH)) }
        }
        activity.addContentView(targetView, FrameLayout.LayoutParams(MATCH, MATCH))
    }

    fun setEnabled(enabled: Boolean) {
        webView.isEnabled = enabled
    }

    /** Places the host's view at the frame (pixels) with its scale and accessibility label; returns the frame. */
    fun invokeNode(x: Int, y: Int, width: Int, height: Int, scaleX: Float, scaleY: Float, label: String): Any? {
        val params = FrameLayout.LayoutParams(width, height)
        params.leftMargin = x
        params.topMargin = y
        targetView.layoutParams = params
        targetView.scaleX = scaleX
        targetView.scaleY = scaleY
        targetView.contentDescription = label
        return Rect(x, y, x + width, y + height)
    }

    /** Draws the target view (or the area of it) into a bitmap and writes it as PNG to the buffer. */
    fun captureSnapshot(area: Rect?): Bitmap {
        val frame = area ?: Rect(0, 0, targetView.width, targetView.height)
        val bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(-frame.left.toFloat(), -frame.top.toFloat())
        targetView.draw(canvas)
        snapshotBuffer?.let { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }

    companion object {
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT

        /** Shared backdrop behind all web views, created with the first host of an activity. */
        var overlayView: View? = null
    }
}
