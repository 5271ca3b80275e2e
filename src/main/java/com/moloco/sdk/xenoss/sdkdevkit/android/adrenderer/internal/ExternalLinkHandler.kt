package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.moloco.sdk.internal.MolocoLogger

/**
 * Opens an ad's links outside the app.
 */
internal class ExternalLinkHandler(private val context: Context) {
    /**
     * False when no app can open [url].
     */
    fun open(url: String): Boolean = try {
        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity. Starting an
        // activity from a non-activity context without it throws.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        // Only ActivityNotFoundException is caught here; any other exception reaches the caller.
        MolocoLogger.error("ExternalLinkHandler", "open($url)", e)
        false
    }
}
