// Stand-in for the ad network's ad-markup renderer (not rebuilt): it reads the OpenRTB native
// markup's assets into NativeAdAssets, builds the view through the view provider and opens the
// clicked asset's link through the link handler.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.content.Context
import android.view.View
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAdAssets
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAsset
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import org.json.JSONObject

internal object AdRendererFactory {
    /**
     * [adMarkup]: {"native": {"link": {"url"}, "privacy": url, "assets": [{"id", "link"?: {"url"},
     * one of "title": {"text"}, "data": {"value"}, "img": {"url"}, "video": {"vasttag"}}]}}.
     */
    fun create(
        context: Context,
        customUserEventBuilderService: CustomUserEventBuilderService,
        adMarkup: String,
        viewProvider: NativeAdViewProvider,
        externalLinkHandler: ExternalLinkHandler,
        privacyEnabled: Boolean,
    ): AdRenderer {
        val native = JSONObject(adMarkup).getJSONObject("native")
        val mainLink = native.optJSONObject("link")?.optString("url")
        val assets = native.getJSONArray("assets").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
        val parsed = assets.mapNotNull { asset ->
            val id = asset.getInt("id")
            val link = asset.optJSONObject("link")?.optString("url") ?: mainLink
            when {
                asset.has("title") -> NativeAsset.Label(id, link, asset.getJSONObject("title").getString("text"))
                asset.has("data") -> NativeAsset.Text(id, link, asset.getJSONObject("data").getString("value"))
                asset.has("img") -> NativeAsset.Image(id, link, asset.getJSONObject("img").getString("url"))
                asset.has("video") -> NativeAsset.Video(id, link, asset.getJSONObject("video").getString("vasttag"))
                else -> null
            }
        }
        return AdRenderer(
            context,
            customUserEventBuilderService,
            NativeAdAssets(
                labels = parsed.filterIsInstance<NativeAsset.Label>().associateBy { it.id },
                texts = parsed.filterIsInstance<NativeAsset.Text>().associateBy { it.id },
                images = parsed.filterIsInstance<NativeAsset.Image>().associateBy { it.id },
                videos = parsed.filterIsInstance<NativeAsset.Video>().associateBy { it.id },
            ),
            mainLink,
            native.optString("privacy").ifEmpty { null },
            viewProvider,
            externalLinkHandler,
            privacyEnabled,
        )
    }
}

internal class AdRenderer(
    private val context: Context,
    private val customUserEventBuilderService: CustomUserEventBuilderService,
    private val assets: NativeAdAssets,
    private val mainLink: String?,
    private val privacyLink: String?,
    private val viewProvider: NativeAdViewProvider,
    private val externalLinkHandler: ExternalLinkHandler,
    private val privacyEnabled: Boolean,
) {
    var listener: VastAdShowListener? = null

    private val links: Map<Int, String?> =
        (assets.labels.values + assets.texts.values + assets.images.values + assets.videos.values).associate { it.id to it.link }

    fun createView(): View? = viewProvider.createNativeAdView(
        context,
        customUserEventBuilderService,
        assets,
        onAssetClick = { id ->
            listener?.onClick()
            (if (id == null) mainLink else links[id] ?: mainLink)?.let(externalLinkHandler::open)
        },
        onVastCompletionStatus = { listener?.onVastCompletionStatus(it) },
        privacyEnabled = privacyEnabled,
        onPrivacyClick = { privacyLink?.let(externalLinkHandler::open) },
        onError = { error, code -> listener?.onShowError(error, code) },
    )

    fun destroy() {
        viewProvider.destroy()
    }
}
