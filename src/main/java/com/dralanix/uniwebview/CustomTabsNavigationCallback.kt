/*
 * Listens to navigation events of one custom tab. When the tab is hidden, it removes the tab from
 * the manager by name and sends a SafeBrowsingFinished event with an empty payload.
 */
package com.dralanix.uniwebview

import android.os.Bundle
import androidx.browser.customtabs.CustomTabsCallback

class CustomTabsNavigationCallback(val tab: CustomTabEntry) : CustomTabsCallback() {

    override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
        WebViewLogger.log(LogLevel.INFO, "onNavigationEvent: $navigationEvent")
        if (navigationEvent == CustomTabsCallback.TAB_HIDDEN) {
            val name = tab.name
            WebViewLogger.log(LogLevel.DEBUG, "Removing safe browsing from manager: $name")
            CustomTabsManager.tabs.remove(name)
            tab.eventSender.send(tab.name, EventType.SafeBrowsingFinished, "")
        }
    }
}
