/*
 * Wraps a context into the ViewContext that ad views are built in, and creates link handlers that
 * open URLs from a given context.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import android.content.Context
import android.content.ContextWrapper

/**
 * The context an ad's views are built in.
 */
internal class ViewContext(context: Context) : ContextWrapper(context)

internal object ViewContextFactory {
    fun create(context: Context): ViewContext = ViewContext(context)

    fun createExternalLinkHandler(context: Context): ExternalLinkHandler = ExternalLinkHandler(context)
}
