/*
 * Hosts a VAST video ad in a FrameLayout by wrapping a Compose VastRenderer in a ComposeView that
 * fills the container. Construction registers the container with AdViewUtils, then builds the
 * composable and adds the ComposeView as the only child. release() removes that child and disposes
 * its composition. Each touch event is reported to DetectTouchUtils with the "com.moloco" tag
 * before normal dispatch.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.NativeAdComposeViewWrapper
import com.moloco.sdk.internal.publisher.nativead.ui.nativeVideoControlsStyle
import com.moloco.sdk.internal.publisher.nativead.ui.nativeVideoOverlay
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdViewUtils
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdController
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastClickActions
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.defaultVastControls
import com.safedk.android.analytics.brandsafety.DetectTouchUtils

internal class VideoContainer(
    context: Context,
    vastAdController: VastAdController,
    onClick: () -> Unit,
) : FrameLayout(context) {

    init {
        AdViewUtils.registerAdView(this)
    }

    /**
     * Kept so release() can dispose the composition. This declaration must stay above the second
     * init block, since Kotlin runs initializers in order and a later null initializer would
     * overwrite the view.
     */
    private var composeView: ComposeView? = null

    init {
        // All three VastClickActions slots get the same onClick, so any click on the video reaches
        // the caller through one callback; null is passed for the remaining optional renderer
        // slots.
        val composable: @Composable (Modifier) -> Unit = { modifier ->
            VastRenderer(
                vastAdController,
                modifier,
                Color.Black,
                null,
                nativeVideoOverlay(),
                null,
                null,
                null,
                VastClickActions(onClick, onClick, onClick),
                null,
                controls = defaultVastControls(nativeVideoControlsStyle),
            )
        }

        composeView = NativeAdComposeViewWrapper(context, composable).also { newComposeView ->
            addView(
                newComposeView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }

    /**
     * The reference is cleared after disposal, so a repeated call does nothing beyond an empty
     * removeAllViews.
     */
    fun release() {
        removeAllViews()
        composeView?.disposeComposition()
        composeView = null
    }

    override fun dispatchTouchEvent(me: MotionEvent): Boolean {
        DetectTouchUtils.viewOnTouch("com.moloco", this, me)
        return super.dispatchTouchEvent(me)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
