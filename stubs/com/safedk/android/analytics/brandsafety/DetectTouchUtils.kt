// Stand-in for the ad-instrumentation SDK's touch detector
// (com.safedk.android.analytics.brandsafety.DetectTouchUtils): an ad service, not rebuilt; does nothing.
package com.safedk.android.analytics.brandsafety

import android.view.MotionEvent
import android.view.View

object DetectTouchUtils {
    @JvmStatic
    fun viewOnTouch(sdkPackage: String, view: View, event: MotionEvent?) {
    }
}
