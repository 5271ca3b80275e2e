/*
 * Keeps the Application as a global context and counts started activities through registered
 * lifecycle callbacks. When the count goes from zero to one, observers hear foreground; when it
 * drops back to zero, they hear background. init must run before getGlobalContext. Calling init
 * again with a different Application moves the callbacks to it and resets the count.
 */
package com.renlarix.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the application as the SDK's global context, and tells observers when the app goes to the
 * background (no activity started) and back to the foreground.
 */
@SuppressLint("StaticFieldLeak")
object AppLifecycleHelper {
    private var application: Application? = null
    private val observers = CopyOnWriteArrayList<ActivityLifecycleObserver>()
    private var startedActivities = 0

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // The post-increment compares the old count. Only the first start (0 to 1) notifies; a
            // second activity starting (1 to 2) does nothing.
            if (startedActivities++ == 0) {
                observers.forEach { it.onApplicationInForeground() }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // The positive check keeps the count from going below zero. This happens when a stop
            // arrives for an activity that started before init reset the count.
            if (startedActivities > 0 && --startedActivities == 0) {
                observers.forEach { it.onApplicationInBackground() }
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    @JvmStatic
    fun init(application: Application) {
        if (this.application === application) return
        this.application?.unregisterActivityLifecycleCallbacks(callbacks)
        this.application = application
        startedActivities = 0
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    @JvmStatic
    fun getGlobalContext(): Context =
        checkNotNull(application) { "AppLifecycleHelper.init(application) must be called first" }

    /**
     * An observer that is already added is not added again.
     */
    @JvmStatic
    fun addActivityLifecycleObserver(observer: ActivityLifecycleObserver) {
        observers.addIfAbsent(observer)
    }

    open class ActivityLifecycleObserver {
        open fun onApplicationInBackground() {}

        open fun onApplicationInForeground() {}
    }
}
