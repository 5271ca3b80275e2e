package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead

/**
 * A native ad's assets by asset id: title labels, data texts, images and videos.
 */
internal class NativeAdAssets(
    val labels: Map<Int, NativeAsset.Label>,
    val texts: Map<Int, NativeAsset.Text>,
    val images: Map<Int, NativeAsset.Image>,
    val videos: Map<Int, NativeAsset.Video>,
)

/**
 * One asset of a native ad; [link] is opened when it is clicked.
 */
internal sealed class NativeAsset(val id: Int, val link: String?) {
    /**
     * Label and Text have the same fields. The kind only decides which NativeAdAssets map holds
     * the asset.
     */
    class Label(id: Int, link: String?, val text: String) : NativeAsset(id, link)

    class Text(id: Int, link: String?, val text: String) : NativeAsset(id, link)

    class Image(id: Int, link: String?, val uri: String) : NativeAsset(id, link)

    /**
     * [data] is the VAST document of the video.
     */
    class Video(id: Int, link: String?, val data: String) : NativeAsset(id, link)
}
