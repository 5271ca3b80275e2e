package com.renlarix.sdk.identity

/**
 * Implemented by providers that want to know when the app goes to the background or foreground.
 */
interface ApplicationLifecycle {
    /**
     * FabrickProvider uses these calls to hold back signals while the app is in the background.
     */
    fun onApplicationInBackground()

    fun onApplicationInForeground()
}
