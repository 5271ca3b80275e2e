/*
 * Drives the three native banners end to end: a bid response is built as JSON, with the native
 * markup embedded as a string in adm, and loaded into a banner attached to an activity. The main
 * looper is then drained so load and show finish. The rendered Compose semantics tree is read for
 * text and clicked, either through its click action or through touch events on the window.
 * Listener callbacks are recorded in order as strings, and opened links are read from the
 * activities the app was asked to start.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.NativeBanner
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalShowError
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativeBannerTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    /**
     * Both listeners write here, so one assertion checks the combined order of callbacks, e.g.
     * loaded, shown, click.
     */
    private val events = mutableListOf<String>()
    private val showListener = object : BannerAdShowListener {
        override fun onShowSuccess() { events += "shown" }
        override fun onClick() { events += "click" }
        override fun onVastCompletionStatus(completed: Boolean) { events += "completed=$completed" }
        override fun onShowError(error: InternalShowError, errorCode: Int) { events += "error=$error/$errorCode" }
    }
    private val loadListener = object : AdLoad.Listener {
        override fun onAdLoadSuccess() { events += "loaded" }
        override fun onAdLoadFailed(errorMessage: String) { events += "failed" }
    }

    private fun asset(id: Int, kind: String, key: String, value: String) =
        JSONObject().put("id", id).put(kind, JSONObject().put(key, value))

    /**
     * One seatbid with one bid, whose adm holds the native object as a string; link.url is the
     * ad-level landing page and privacy the privacy page.
     */
    private fun bidResponse(vararg assets: JSONObject): String {
        val native = JSONObject().put("link", JSONObject().put("url", "https://ad.example/landing"))
            .put("privacy", "https://ad.example/privacy").put("assets", JSONArray(assets.toList()))
        val bid = JSONObject().put("adm", JSONObject().put("native", native).toString())
        return JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray().put(bid)))).toString()
    }

    /**
     * One asset per non-video id; the image urls point at files that do not exist, and the banners
     * still load and show with them.
     */
    private val textAssets = arrayOf(
        asset(4, "title", "text", "Puzzle Quest"),
        asset(5, "data", "value", "Match three, win prizes"),
        asset(7, "data", "value", "4.5"),
        asset(8, "data", "value", "Install").put("link", JSONObject().put("url", "https://ad.example/store")),
        asset(0, "img", "url", "file:///missing/icon.png"),
        asset(1, "img", "url", "file:///missing/main.png"),
    )

    /**
     * Minimal VAST 3.0 document with a two-second linear; passing an empty string leaves
     * MediaFiles without a media file.
     */
    private fun vast(mediaFile: String) =
        "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><Duration>00:00:02</Duration>" +
            "<MediaFiles>$mediaFile</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"

    /**
     * The listener is set and the banner attached before load, so both callbacks land in events,
     * and idle() then runs what load posted to the main looper.
     */
    private fun show(banner: NativeBanner, json: String): NativeBanner {
        banner.setAdShowListener(showListener)
        activity.setContentView(banner)
        banner.load(json, loadListener)
        idle()
        return banner
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun banner(create: (ComponentActivity, AppLifecycleTrackerService, CustomUserEventBuilderService, String, Boolean) -> NativeBanner, privacy: Boolean = false) =
        create(activity, AppLifecycleTrackerService(), CustomUserEventBuilderService(), "unit-1", privacy)

    private fun View.allViews(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).allViews() } } ?: emptyList())

    private fun SemanticsNode.flatten(): List<SemanticsNode> = listOf(this) + children.flatMap { it.flatten() }

    /**
     * Finds every Compose root in the view tree and flattens its unmerged semantics, so text
     * inside merged clickable parents is still seen.
     */
    private fun nodes(view: View) = view.allViews().filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.flatten() }

    /**
     * Joins the node's text values with the default comma separator; nodes without text give null
     * and drop out of texts().
     */
    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    private fun texts(view: View) = nodes(view).mapNotNull { it.text() }

    private fun click(view: View, text: String) {
        // Text nodes need not carry the click action themselves, so the loop climbs to the nearest
        // ancestor that does; reaching the root without one throws on parent!!.
        var node = nodes(view).first { it.text() == text }
        while (!node.config.contains(SemanticsActions.OnClick)) node = node.parent!!
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    // A real tap, dispatched from the window through the banner's touch reporting.
    private fun tap(text: String) {
        // The bounds are in window coordinates, matching the decor view that receives the events;
        // a down and an up at the centre form one tap.
        val bounds = nodes(activity.window.decorView).first { it.text() == text }.boundsInWindow
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, bounds.center.x, bounds.center.y, 0))
        }
        idle()
    }

    /**
     * Each call takes the next recorded activity start, so consecutive calls see the links of
     * consecutive clicks; it is null if nothing was started.
     */
    private fun openedUrl() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.dataString

    @Test
    fun eachBannerShowsItsAdFromTheBidResponse() {
        val video = asset(3, "video", "vasttag", vast("<MediaFile>https://ad.example/v.mp4</MediaFile>"))
        for ((create, json) in listOf(
            ::createSmallBanner to bidResponse(*textAssets),
            ::createMediumImageBanner to bidResponse(*textAssets),
            ::createMediumVideoBanner to bidResponse(*textAssets, video),
        )) {
            events.clear()
            val banner = show(banner(create), json)
            assertTrue(banner.isLoaded())
            assertTrue(banner.isViewShown().value)
            assertEquals(listOf("loaded", "shown"), events)
            // The rating 4.5 renders as four filled stars and one empty star.
            assertTrue(texts(banner).containsAll(listOf("Puzzle Quest", "Match three, win prizes", "★★★★☆", "Install")))
            banner.destroy()
            assertFalse(banner.isViewShown().value)
            // destroy must both mark the view as not shown and remove every child view.
            assertEquals(0, banner.childCount)
        }
    }

    @Test
    fun clicksOpenTheAssetsLinkOrTheAdsLink() {
        val banner = show(banner(::createSmallBanner), bidResponse(*textAssets))
        // Asset 8 carries its own link, so tapping it opens the store url; the title has no link
        // and falls back to the ad-level link.
        tap("Install")
        assertEquals("https://ad.example/store", openedUrl())
        click(banner, "Puzzle Quest")
        assertEquals("https://ad.example/landing", openedUrl())
        assertEquals(listOf("loaded", "shown", "click", "click"), events)
    }

    @Test
    fun videoBannerReportsCompletionAndFailure() {
        val playing = show(banner(::createMediumVideoBanner), bidResponse(*textAssets, asset(3, "video", "vasttag", vast("<MediaFile>https://ad.example/v.mp4</MediaFile>"))))
        assertTrue(texts(playing).contains("Playing"))
        click(playing, "Playing")
        assertEquals("https://ad.example/landing", openedUrl())
        // The VAST duration is two seconds, so advancing the clock three seconds lets playback end
        // and report completed=true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("loaded", "shown", "click", "completed=true"), events)
        playing.destroy()

        events.clear()
        // An empty MediaFiles still loads and shows the banner, then reports the asset error with
        // code 3.
        show(banner(::createMediumVideoBanner), bidResponse(*textAssets, asset(3, "video", "vasttag", vast(""))))
        assertEquals(listOf("loaded", "shown", "error=NATIVE_AD_MEDIUM_VIEW_VAST_ASSET_LOAD_ERROR/3"), events)
    }

    @Test
    fun missingRequiredAssetsGiveNoView() {
        // Without asset 8, each banner reports failed, stays unloaded and renders no Compose
        // content.
        val withoutCta = textAssets.filter { it.getInt("id") != 8 }.toTypedArray()
        for (create in listOf(::createSmallBanner, ::createMediumImageBanner, ::createMediumVideoBanner)) {
            events.clear()
            val banner = show(banner(create), bidResponse(*withoutCta))
            assertFalse(banner.isLoaded())
            assertEquals(0, nodes(banner).size)
            assertEquals(listOf("failed"), events)
        }
    }

    @Test
    fun privacyControlOnlyWhenEnabled() {
        // The privacy control is the text i, and it only appears when the factory's last argument
        // is true.
        assertFalse(texts(show(banner(::createSmallBanner, privacy = false), bidResponse(*textAssets))).contains("i"))
        val banner = show(banner(::createMediumImageBanner, privacy = true), bidResponse(*textAssets))
        click(banner, "i")
        assertEquals("https://ad.example/privacy", openedUrl())
    }

    @Test
    fun ratingIsParsedAndTruncatedToStars() {
        val ratings = listOf("3.9", "five", "5").map { rating ->
            val assets = textAssets.map { if (it.getInt("id") == 7) asset(7, "data", "value", rating) else it }
            // Each rating goes through a fresh small banner; single() fails if no star string, or
            // more than one, is rendered.
            texts(show(banner(::createSmallBanner), bidResponse(*assets.toTypedArray()))).single { it.contains("★") || it.contains("☆") }
        }
        // 3.9 is truncated to three stars, the non-numeric five fills none, and 5 fills all five.
        assertEquals(listOf("★★★☆☆", "☆☆☆☆☆", "★★★★★"), ratings)
    }
}
