package com.dralanix.uniwebview

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.net.Uri
import android.view.ContextMenu
import android.view.DragEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

/** Domains navigation may go to; empty allows all. */
class DomainFilter {
    val allowedDomains = mutableListOf<String>()

    fun allows(uri: Uri): Boolean = allowedDomains.isEmpty() || allowedDomains.any { matchesDomain(uri, it) }
}

class SchemeFilter {
    val schemes = mutableListOf<String>()
}

/** URLs of a listed scheme or domain are not loaded but sent to the game as messages. */
class RuleFilter {
    val domainRules = mutableListOf<String>()
    val schemeFilter = SchemeFilter()

    fun matches(uri: Uri): Boolean =
        schemeFilter.schemes.any { it.equals(uri.scheme, ignoreCase = true) } ||
            domainRules.any { matchesDomain(uri, it) }
}

private fun matchesDomain(uri: Uri, domain: String): Boolean {
    val host = uri.host?.lowercase() ?: return false
    val d = domain.lowercase()
    return host == d || host.endsWith(".$d")
}

class UniWebView(context: Context, private val viewId: String, private val eventSender: EventSender) :
    WebView(context) {
    val domainFilter = DomainFilter()
    val ruleFilter = RuleFilter()
    private var sendDownloadEventForContextMenu = false
    private var dragInteractionEnabled = true

    init {
        webViewClient = object : WebViewClient() {
            // The request overload hands every navigation on to this one.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                if (ruleFilter.matches(uri)) {
                    eventSender.send(viewId, EventType.MessageReceived, url)
                    return true
                }
                if (!domainFilter.allows(uri)) {
                    WebViewLogger.log(LogLevel.INFO, "Blocked navigation outside allowed domains: $url")
                    return true
                }
                return false
            }
        }
    }

    fun setScrollPosition(x: Int, y: Int, animated: Boolean) {
        if (animated) {
            ObjectAnimator.ofPropertyValuesHolder(
                this, PropertyValuesHolder.ofInt("scrollX", x), PropertyValuesHolder.ofInt("scrollY", y)
            ).start()
        } else {
            scrollTo(x, y)
        }
    }

    /** Runs the script and sends its result to the game under the given name. */
    fun evaluateScript(name: String, script: String) {
        evaluateJavascript(script) { result -> eventSender.send(name, EventType.EvalJavaScriptFinished, result ?: "") }
    }

    /** The callout is the long-press menu and text selection. */
    fun setCalloutEnabled(enabled: Boolean) {
        setOnLongClickListener(if (enabled) null else View.OnLongClickListener { true })
        isLongClickable = enabled
    }

    fun setDefaultFontSize(size: Int) {
        settings.defaultFontSize = size
    }

    fun setSendDownloadEventForContextMenu(enabled: Boolean) {
        sendDownloadEventForContextMenu = enabled
    }

    fun setDragInteractionEnabled(enabled: Boolean) {
        dragInteractionEnabled = enabled
    }

    override fun dispatchDragEvent(event: DragEvent): Boolean = dragInteractionEnabled && super.dispatchDragEvent(event)

    /** A long press on an image or link sends its URL as a download event when asked for. */
    override fun onCreateContextMenu(menu: ContextMenu) {
        super.onCreateContextMenu(menu)
        val result = hitTestResult
        val url = result.extra ?: return
        if (sendDownloadEventForContextMenu && result.type in DOWNLOADABLE) {
            eventSender.send(viewId, EventType.DownloadContextMenuRequested, url)
        }
    }

    private companion object {
        val DOWNLOADABLE = setOf(HitTestResult.IMAGE_TYPE, HitTestResult.SRC_ANCHOR_TYPE, HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
    }
}
