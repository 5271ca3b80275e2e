package com.dralanix.uniwebview

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

class CustomTabEntry(
    val name: String,
    val eventSender: EventSender,
    val context: Context,
    var url: String,
    val toolbarColor: Long?
) {
    var client: CustomTabsClient? = null
    var pendingLaunch = false
    var session: CustomTabsSession? = null
}

object CustomTabsManager {
    val tabs = mutableMapOf<String, CustomTabEntry>()

    /**
     * Binds a browser's custom tabs service (the default browser's if it has one) for the tab; once
     * connected, a launch that was asked for before runs. Without such a browser nothing connects.
     */
    fun connect(tab: CustomTabEntry): Boolean {
        val services = tab.context.packageManager.queryIntentServices(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0)
        val packageName = CustomTabsClient.getPackageName(tab.context, services.map { it.serviceInfo.packageName })
            ?: return false
        return CustomTabsClient.bindCustomTabsService(tab.context, packageName, object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                tab.client = client
                if (tab.pendingLaunch) {
                    tab.pendingLaunch = false
                    LaunchCustomTabAction(tab.name).invoke()
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                tab.client = null
                tab.session = null
            }
        })
    }
}
