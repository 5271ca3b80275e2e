/*
 * Starts the authentication activity for a named handler. It looks the handler up, registers it
 * under a fresh random id, stores that id on the handler, and launches the activity with the id as
 * an extra. The id is the only link to the handler that the intent carries.
 */
package com.dralanix.uniwebview

import android.content.Context
import android.content.Intent
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger
import java.util.UUID

class StartAuthenticationAction(private val name: String) :
    () -> Unit {
    override fun invoke() {
        // If no handler has that name, it returns with no effect.
        val handler = HandlerStore.handlers[name] ?: return

        val uuid = UUID.randomUUID().toString()
        // The handler is registered before launching, so the id sent in the intent is already in
        // the registry.
        HandlerRegistry.handlers[uuid] = handler
        handler.handlerId = uuid

        val context = handler.activity
        val intent = Intent(context, UniWebViewAuthenticationActivity::class.java)

        intent.putExtra(UniWebViewAuthenticationActivity.EXTRA_HANDLER_ID, uuid)

        startActivityTracked(context, intent)
    }

    companion object {
        // Reports the intent to SafeDK before starting the activity
        @JvmStatic
        fun startActivityTracked(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent returns right after logging, so nothing is reported or started.
            if (intent == null) {
                return
            }
            BrandSafetyUtils.detectAdClick(intent, "com.dralanix.uniwebview")
            context.startActivity(intent)
        }
    }
}
