// Stand-in for the brand-safety SDK's touch detector (outside code, not rebuilt): it only logs the
// touches the ad views report.
package com.safedk.android.analytics.brandsafety

import android.util.Log
import android.view.MotionEvent
import android.view.View

object DetectTouchUtils {
    @JvmStatic
    fun viewOnTouch(sdkPackageName: String, view: View, event: MotionEvent?) {
        Log.v("DetectTouchUtils", "$sdkPackageName touch on ${view.javaClass.simpleName}: ${event?.actionMasked}")
    }
}
