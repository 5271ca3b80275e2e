package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

/**
 * What the engine side calls, with plain values: hosts are created on the engine's current activity
 * and found again by name; actions are built by the engine side and handed in.
 */
object UniWebViewBridge {
    private val hosts = mutableMapOf<String, WebViewHost>()

    @JvmStatic
    fun create(name: String) {
        hosts[name] = WebViewHost(UnityPlayer.currentActivity, name, EventSender())
    }

    /** Runs the action on the host of the name and returns its result; an unknown name runs nothing. */
    @JvmStatic
    fun run(name: String, action: (WebViewHost) -> Any?): Any? = hosts[name]?.let(action)

    @JvmStatic
    fun registerAuthentication(name: String, url: String) {
        HandlerStore.handlers[name] = AuthenticationSession(name, UnityPlayer.currentActivity, url, EventSender())
    }

    /** Registers the tab and connects it to the browser's custom tabs service. */
    @JvmStatic
    fun registerCustomTab(name: String, url: String, toolbarColor: Long?) {
        val tab = CustomTabEntry(name, EventSender(), UnityPlayer.currentActivity, url, toolbarColor)
        CustomTabsManager.tabs[name] = tab
        CustomTabsManager.connect(tab)
    }
}
