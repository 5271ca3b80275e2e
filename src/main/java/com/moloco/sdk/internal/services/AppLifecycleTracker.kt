package com.moloco.sdk.internal.services

import androidx.lifecycle.Lifecycle

/**
 * Tracks the app's foreground and background changes on a lifecycle.
 */
internal interface AppLifecycleTracker

/**
 * It is built from the lifecycle it tracks and the listener that reports to analytics.
 */
internal class AppLifecycleTrackerImpl(
    lifecycle: Lifecycle,
    listener: SingleObserverBackgroundThenForegroundAnalyticsListener,
) : AppLifecycleTracker

/**
 * Reports to analytics when the app goes to the background and comes back.
 */
internal class SingleObserverBackgroundThenForegroundAnalyticsListener
