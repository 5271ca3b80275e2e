/*
 * Robolectric tests for the UniWebView bridge, which drives web views, custom tabs, authentication
 * sessions and dialogs and reports outcomes to UnityPlayer. Each test starts a fresh Activity as
 * UnityPlayer.currentActivity and empties the shared static registries first. host creates the
 * "main" web view through the bridge and returns its WebViewHost. assertEvent decodes the last
 * message sent to the engine and checks its name, type and data.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import com.example.browser.BrowserCustomTabsService
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class UniWebViewBridgeTest {
    private lateinit var activity: Activity

    /**
     * The message list and the tab and handler maps are static and persist between tests; without
     * clearing them, the isEmpty checks would see earlier tests' entries.
     */
    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        UnityPlayer.messages.clear()
        CustomTabsManager.tabs.clear()
        HandlerStore.handlers.clear()
        HandlerRegistry.handlers.clear()
    }

    /**
     * Running the identity lambda returns the object the bridge holds under "main".
     */
    private fun host(): WebViewHost {
        UniWebViewBridge.create("main")
        return UniWebViewBridge.run("main") { it } as WebViewHost
    }

    /**
     * Only the last message is checked: it must go to the OnEvent method of EventSender.LISTENER,
     * carrying name, type and data as JSON.
     */
    private fun assertEvent(name: String, type: EventType, data: String) {
        val (listener, method, message) = UnityPlayer.messages.last()
        assertEquals(EventSender.LISTENER to "OnEvent", listener to method)
        val json = JSONObject(message)
        assertEquals(listOf(name, type.name, data), listOf(json["name"], json["type"], json["data"]))
    }

    /**
     * Runs the tasks queued on the main looper, such as posted layout passes and service
     * connections.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun settingsApplyToTheWebView() {
        val web = host().webView
        // Fakes an image hit, so once the download-context-menu flag is on, showContextMenu
        // reports that image URL under the web view's name.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://a.b/c.png"))
        UniWebViewBridge.run("main", SetDownloadContextMenuEventAction(true))
        web.showContextMenu()
        assertEvent("main", EventType.DownloadContextMenuRequested, "https://a.b/c.png")

        // Each action is applied in order; callout off shows up as a web view that is not
        // long-clickable.
        listOf(
            SetOverScrollModeAction(false), SetDefaultFontSizeAction(21), SetCalloutEnabledAction(false),
            SetAcceptThirdPartyCookiesAction(true), EnableAction.instance, StopLoadingAction.instance
        ).forEach { UniWebViewBridge.run("main", it) }
        assertEquals(View.OVER_SCROLL_NEVER, web.overScrollMode)
        assertEquals(21, web.settings.defaultFontSize)
        assertFalse(web.isLongClickable)
        assertTrue(web.isEnabled)
    }

    @Test
    fun cacheModeMapsThePluginValues() {
        val host = host()
        // Plugin values 1, 2 and 3 select specific modes, while 0 and an unknown 9 both fall back
        // to LOAD_DEFAULT.
        mapOf(
            1 to WebSettings.LOAD_NO_CACHE, 2 to WebSettings.LOAD_CACHE_ELSE_NETWORK,
            3 to WebSettings.LOAD_CACHE_ONLY, 0 to WebSettings.LOAD_DEFAULT, 9 to WebSettings.LOAD_DEFAULT
        ).forEach { (value, mode) ->
            UniWebViewBridge.run("main", SetCacheModeAction(value))
            assertEquals(mode, host.webView.settings.cacheMode)
        }
    }

    @Test
    fun backgroundColourConvertsChannelsAndTintsTheOverlay() {
        val host = host()
        UniWebViewBridge.run("main", SetBackgroundColorAction(1f, 0.5f, 0f, 0.5f))
        // Channels from 0 to 1 scale by 255 and truncate: 0.5 gives 127 and 1 gives 255. The
        // overlay must get the same colour as the web view.
        val expected = Color.argb(127, 255, 127, 0)
        assertEquals(expected, shadowOf(host.webView).backgroundColor)
        assertEquals(expected, (WebViewHost.overlayView!!.background as ColorDrawable).color)
    }

    @Test
    fun urlRulesDecideNavigation() {
        val web = host().webView
        UniWebViewBridge.run("main", AddAllowedDomainAction("example.com"))
        UniWebViewBridge.run("main", AddSchemeAction("game"))
        UniWebViewBridge.run("main", AddDomainRuleAction("ads.example.com"))
        val client = shadowOf(web).webViewClient
        @Suppress("DEPRECATION")
        fun overridden(url: String) = client.shouldOverrideUrlLoading(web, url)

        assertFalse(overridden("https://www.example.com/page"))
        assertTrue(overridden("https://other.org/"))
        assertTrue(overridden("https://notexample.com/"))
        assertTrue(UnityPlayer.messages.isEmpty())
        // The upper-case GAME scheme still matches the added game scheme, and the domain rule
        // catches ads.example.com; each is reported with its URL as written.
        assertTrue(overridden("GAME://start?level=2"))
        assertTrue(overridden("https://ads.example.com/x"))
        val sent = UnityPlayer.messages.map { JSONObject(it.third).getString("data") }
        assertEquals(listOf("GAME://start?level=2", "https://ads.example.com/x"), sent)
    }

    @Test
    fun scriptResultIsReportedUnderItsName() {
        val web = host().webView
        // The script text goes to the WebView unchanged, and its result is reported under the
        // script's name, "sum", not the view's.
        UniWebViewBridge.run("main", EvaluateScriptAction("sum", "1+1"))
        assertEquals("1+1", shadowOf(web).lastEvaluatedJavascript)
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("2")
        assertEvent("sum", EventType.EvalJavaScriptFinished, "2")
    }

    @Test
    fun scrollsToThePosition() {
        val web = host().webView
        UniWebViewBridge.run("main", DelegateCallAction(5, 40, false))
        assertEquals(5 to 40, web.scrollX to web.scrollY)
    }

    @Test
    fun invokeNodeFramesTheView() {
        val view = host().targetView
        // The returned frame is left, top, left+width, top+height: 10+300=310 and 20+200=220.
        // Margins, size, vertical scale and description go onto the view.
        val frame = UniWebViewBridge.run("main", InvokeNodeAction(10, 20, 300, 200, 1f, 2f, "news"))
        assertEquals(Rect(10, 20, 310, 220), frame)
        val params = view.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(10, 20, 300, 200), listOf(params.leftMargin, params.topMargin, params.width, params.height))
        assertEquals(2f, view.scaleY)
        assertEquals("news", view.contentDescription)
    }

    @Test
    fun snapshotCapturesOnlyASizedView() {
        val host = host()
        UniWebViewBridge.run("main", StartSnapshotAction("shot"))
        // Before the looper runs, the view has no size, so nothing is captured and no event is
        // sent.
        assertNull(host.snapshot)
        assertTrue(UnityPlayer.messages.isEmpty())

        val first = host.snapshotBuffer
        idle()
        UniWebViewBridge.run("main", StartSnapshotAction("shot"))
        // After layout, a new buffer replaces the first one, and the bitmap matches the view's
        // measured size.
        assertNotSame(first, host.snapshotBuffer)
        val view = host.targetView
        assertTrue(view.width > 0)
        assertEquals(view.width to view.height, host.snapshot!!.width to host.snapshot!!.height)
        assertTrue(host.snapshotBuffer!!.size() > 0)
        assertEvent("main", EventType.SnapshotRenderingStarted, "shot")
    }

    @Test
    fun customTabLaunchesOnceConnectedAndReusesItsSession() {
        // Registers a browser that answers the custom tabs connection and binds it to
        // BrowserCustomTabsService, so the connection arrives when the looper idles.
        val browser = ComponentName("org.browser", "org.browser.TabsService")
        shadowOf(activity.packageManager).addServiceIfNotPresent(browser)
        shadowOf(activity.packageManager).addIntentFilterForService(browser, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        val service = Robolectric.setupService(BrowserCustomTabsService::class.java)
        shadowOf(activity.application).setComponentNameAndServiceForBindService(browser, service.onBind(Intent()))
        UniWebViewBridge.registerCustomTab("tab", "https://example.com/a", 0xFF336699)
        val tab = CustomTabsManager.tabs.getValue("tab")
        // Launching before the connection only marks the launch pending; no activity starts yet.
        LaunchCustomTabAction("tab")()
        assertTrue(tab.pendingLaunch)
        assertNull(shadowOf(activity).peekNextStartedActivity())

        // Delivering the connection fires the pending launch with the tab's URL and toolbar
        // colour.
        idle()
        assertFalse(tab.pendingLaunch)
        val first = shadowOf(activity).nextStartedActivity
        assertEquals("https://example.com/a", first.dataString)
        // The Long 0xFF336699 is converted to its ARGB int for comparison.
        assertEquals(0xFF336699.toInt(), first.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))

        // A second launch reuses the same session and picks up the changed URL.
        val session = tab.session
        tab.url = "https://example.com/b"
        LaunchCustomTabAction("tab")()
        assertSame(session, tab.session)
        assertEquals("https://example.com/b", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun onlyTabHiddenUnregistersTheTab() {
        // A finished navigation keeps the tab and sends nothing; only TAB_HIDDEN removes it and
        // reports SafeBrowsingFinished with empty data.
        UniWebViewBridge.registerCustomTab("tab", "https://example.com", null)
        val callback = CustomTabsNavigationCallback(CustomTabsManager.tabs.getValue("tab"))
        callback.onNavigationEvent(CustomTabsCallback.NAVIGATION_FINISHED, null)
        assertTrue("tab" in CustomTabsManager.tabs)
        assertTrue(UnityPlayer.messages.isEmpty())

        callback.onNavigationEvent(CustomTabsCallback.TAB_HIDDEN, null)
        assertFalse("tab" in CustomTabsManager.tabs)
        assertEvent("tab", EventType.SafeBrowsingFinished, "")
    }

    @Test
    fun unknownNamesAreIgnored() {
        // Actions on an unregistered name do nothing: no activity starts, run returns null and no
        // registry entry is created.
        LaunchCustomTabAction("none")()
        SetHandlerFlagAction("none", false)()
        StartAuthenticationAction("none")()
        assertNull(UniWebViewBridge.run("none", EnableAction.instance))
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertTrue(HandlerRegistry.handlers.isEmpty() && CustomTabsManager.tabs.isEmpty() && HandlerStore.handlers.isEmpty())
    }

    /**
     * Returns the intent StartAuthenticationAction launched for the "login" session.
     */
    private fun startAuthentication(): Intent {
        StartAuthenticationAction("login")()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun authenticationSessionReportsTheRedirect() {
        UniWebViewBridge.registerAuthentication("login", "https://example.com/auth")
        val started = startAuthentication()
        // The handler is registered under a generated id passed as an extra, and it is the same
        // object stored under "login".
        val id = started.getStringExtra(UniWebViewAuthenticationActivity.EXTRA_HANDLER_ID)
        assertSame(HandlerStore.handlers["login"], HandlerRegistry.handlers[id])

        // The session activity opens the auth URL, then a redirect delivered by newIntent is
        // reported, the registry entry is removed and the activity finishes.
        val controller = Robolectric.buildActivity(UniWebViewAuthenticationActivity::class.java, started).setup()
        assertEquals("https://example.com/auth", shadowOf(controller.get()).nextStartedActivity.dataString)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("app://done?code=7")))
        assertEvent("login", EventType.AuthenticationFinished, "app://done?code=7")
        assertTrue(HandlerRegistry.handlers.isEmpty())
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun disabledOrAbandonedSessionsReportErrors() {
        UniWebViewBridge.registerAuthentication("login", "https://example.com/auth")
        // With the flag off, the session activity starts nothing and reports a "disabled" error.
        SetHandlerFlagAction("login", false)()
        val disabled = Robolectric.buildActivity(UniWebViewAuthenticationActivity::class.java, startAuthentication()).setup()
        assertNull(shadowOf(disabled.get()).peekNextStartedActivity())
        assertEvent("login", EventType.AuthenticationErrorReceived, "disabled")

        SetHandlerFlagAction("login", true)()
        val abandoned = Robolectric.buildActivity(UniWebViewAuthenticationActivity::class.java, startAuthentication()).setup()
        assertFalse(abandoned.get().isFinishing)
        // Returning to the activity without a redirect counts as "canceled"; the activity then
        // finishes and the registry is emptied.
        abandoned.pause().resume()
        assertEvent("login", EventType.AuthenticationErrorReceived, "canceled")
        assertTrue(abandoned.get().isFinishing && HandlerRegistry.handlers.isEmpty())
    }

    @Test
    fun credentialDialogSendsWhatWasEntered() {
        ShowAuthenticationDialogAction("Sign in", "Needed", "OK")()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The dialog's content is a FrameLayout wrapping a LinearLayout whose first two children
        // are the username and password fields.
        val fields = (shadowOf(dialog).view as FrameLayout).getChildAt(0) as LinearLayout
        (fields.getChildAt(0) as EditText).setText("ann")
        (fields.getChildAt(1) as EditText).setText("pw")
        // The event is checked after idle, once the click's queued work has run; it has an empty
        // name and the entered fields as JSON.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEvent("", EventType.CredentialsReceived, """{"username":"ann","password":"pw"}""")
    }

    @Test
    fun downloadTypesCompareByContent() {
        // DataUrlDownloadType compares its byte arrays by content, with a matching hashCode. A
        // NormalDownloadType with the same URL is still not equal to it, and DownloadTask takes
        // its url from either type.
        val data = DataUrlDownloadType("data:x", byteArrayOf(1, 2))
        assertEquals(data, DataUrlDownloadType("data:x", byteArrayOf(1, 2)))
        assertEquals(data.hashCode(), DataUrlDownloadType("data:x", byteArrayOf(1, 2)).hashCode())
        assertNotEquals(data, DataUrlDownloadType("data:x", byteArrayOf(1, 3)))
        assertEquals(NormalDownloadType("https://a/f"), NormalDownloadType("https://a/f"))
        assertNotEquals(NormalDownloadType("data:x") as Any, data)
        assertEquals(listOf("data:x", "https://a/f"), listOf(data, NormalDownloadType("https://a/f")).map { DownloadTask(it, "f", true).url })
    }
}
