/*
 * Opens the URL of a named Custom Tab entry from CustomTabsManager.tabs, or marks it pending when
 * no client is connected yet. A session is created on first use and kept on the entry. The entry's
 * toolbar color is applied if set. The launch goes through a helper that passes the URI to
 * brand-safety detection first.
 */
package com.dralanix.uniwebview

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger

class LaunchCustomTabAction(private val name: String) : () -> Unit {
    override fun invoke() {
        // Unknown names are ignored silently.
        val tab = CustomTabsManager.tabs[name] ?: return
        val client = tab.client
        if (client == null) {
            // No client connected yet; remember to launch once it is.
            tab.pendingLaunch = true
            return
        }

        // Later launches for the same tab reuse the stored session instead of opening another.
        if (tab.session == null) {
            tab.session = client.newSession(CustomTabsNavigationCallback(tab))
        }

        val builder = CustomTabsIntent.Builder(tab.session)
        tab.toolbarColor?.apply {
            builder.setToolbarColor(toInt())
        }
        launchUrlWithBrandSafety(builder.build(), tab.context, Uri.parse(tab.url))
    }

    companion object {
        @JvmStatic
        fun launchUrlWithBrandSafety(intent: CustomTabsIntent, context: Context, uri: Uri?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V")
            // With a null URI, both ad-click detection and the launch are skipped.
            if (uri == null) {
                return
            }
            BrandSafetyUtils.detectAdClick(uri, "com.dralanix.uniwebview")
            intent.launchUrl(context, uri)
        }
    }
}
