// Stand-in for the ad-instrumentation SDK's ad-click detector
// (com.safedk.android.analytics.brandsafety.BrandSafetyUtils): an ad service, not rebuilt; does nothing.
package com.safedk.android.analytics.brandsafety

import android.content.Intent
import android.net.Uri

object BrandSafetyUtils {
    @JvmStatic
    fun detectAdClick(uri: Uri, sdkPackage: String) {
    }

    @JvmStatic
    fun detectAdClick(intent: Intent, sdkPackage: String) {
    }
}
