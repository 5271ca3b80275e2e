package com.dralanix.uniwebview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Runs a started authentication session: opens its URL in a custom tab and reports the redirect that
 * comes back (through an intent filter the app declares for its callback) or a cancel when the user
 * returns without one.
 */
class UniWebViewAuthenticationActivity : Activity() {
    private var session: AuthenticationSession? = null
    private var resumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handler = intent.getStringExtra(EXTRA_HANDLER_ID)?.let { HandlerRegistry.handlers[it] }
        if (handler == null) {
            finish()
            return
        }
        session = handler
        if (!handler.enabled) {
            finishWith(EventType.AuthenticationErrorReceived, "disabled")
            return
        }
        CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(handler.url))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { finishWith(EventType.AuthenticationFinished, it.toString()) }
    }

    override fun onResume() {
        super.onResume()
        if (resumed) {
            finishWith(EventType.AuthenticationErrorReceived, "canceled")
        }
        resumed = true
    }

    private fun finishWith(type: EventType, data: String) {
        val handler = session ?: return
        session = null
        HandlerRegistry.handlers.remove(handler.handlerId)
        handler.eventSender.send(handler.name, type, data)
        finish()
    }

    companion object {
        const val EXTRA_HANDLER_ID = "com.uniwebview.UniWebViewProxyActivity.handlerId"
    }
}
