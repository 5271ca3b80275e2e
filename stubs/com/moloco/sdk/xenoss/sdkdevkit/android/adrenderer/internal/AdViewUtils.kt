// Stand-in for the ad renderer's ad view registry (viewability measurement, not rebuilt): it keeps
// the registered views weakly and measures nothing.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import android.view.View
import java.util.Collections
import java.util.WeakHashMap

internal object AdViewUtils {
    private val adViews: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    fun registerAdView(view: View) {
        adViews.add(view)
    }
}
