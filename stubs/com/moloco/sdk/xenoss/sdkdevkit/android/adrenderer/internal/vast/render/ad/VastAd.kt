// Stand-in for the ad network's VAST video player (not rebuilt): it reads the VAST document's first
// MediaFile and Duration, decodes no video, and moves through the playback states on the main
// looper's clock for that duration.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

internal sealed class VastState {
    object Loading : VastState()
    object Playing : VastState()
    object Completed : VastState()
    object NotCompleted : VastState()
    object Failed : VastState()
}

internal interface VastAdController {
    val state: StateFlow<VastState>
}

internal class VastAd(private val vastData: String) : VastAdController {
    private val mutableState = MutableStateFlow<VastState>(VastState.Loading)
    override val state: StateFlow<VastState> = mutableState
    private val handler = Handler(Looper.getMainLooper())

    fun start() {
        val document = try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(vastData)))
        } catch (e: Exception) {
            null
        }
        val mediaFile = document?.getElementsByTagName("MediaFile")?.item(0)?.textContent?.trim()
        if (mediaFile.isNullOrEmpty()) {
            mutableState.value = VastState.Failed
            return
        }
        val duration = document.getElementsByTagName("Duration").item(0)?.textContent?.trim()
            ?.split(":")?.fold(0.0) { total, part -> total * 60 + (part.toDoubleOrNull() ?: 0.0) } ?: 0.0
        mutableState.value = VastState.Playing
        handler.postDelayed({ mutableState.value = VastState.Completed }, (duration * 1000).toLong())
    }

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        if (mutableState.value == VastState.Playing) mutableState.value = VastState.NotCompleted
    }
}

internal object VastAdFactory {
    fun create(
        vastData: String,
        externalLinkHandler: ExternalLinkHandler,
        context: Context,
        customUserEventBuilderService: CustomUserEventBuilderService,
        mute: Boolean,
        loop: Boolean,
        skipDelaySeconds: Int,
        closeDelaySeconds: Int,
        autoStoreDelaySeconds: Int,
        autoStoreOnComplete: Boolean,
        autoStoreOnSkip: Boolean,
    ): VastAd = VastAd(vastData)
}
