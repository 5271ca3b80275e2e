/*
 * Maps process-wide lifecycle events from ProcessLifecycleOwner onto analytics hooks. Start and
 * pause become EventHandler notifications, while resume and pause start and stop the FgHelper.
 * Nothing is observed until initialize is called.
 */
package guru.core.analytics.impl

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import timber.log.Timber

internal class AppLifecycleMonitor(context: Context) {

    companion object {
        private const val TAG = "AppLifecycleMonitor"
    }

    /**
     * Created on first use, either by initialize or by the first resume.
     */
    private val fgHelper by lazy {
        FgHelper(context)
    }

    private val eventObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                Timber.d("AppLifecycleMonitor_ON_START")
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.LIFECYCLE_START)
            }
            Lifecycle.Event.ON_RESUME -> {
                Timber.d("AppLifecycleMonitor_ON_RESUME")
                fgHelper.start()
            }
            // FgHelper is stopped before the pause is reported, and ON_STOP is only logged.
            Lifecycle.Event.ON_PAUSE -> {
                Timber.d("AppLifecycleMonitor_ON_PAUSE")
                fgHelper.stop()
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.LIFECYCLE_PAUSE)
            }
            Lifecycle.Event.ON_STOP -> {
                Timber.d("AppLifecycleMonitor_ON_STOP")
            }
            else -> {
            }
        }
    }

    fun initialize() {
        // LifecycleRegistry requires addObserver on the main thread and replays events up to the
        // current state, so ON_START and ON_RESUME can fire right here if the app is already in
        // the foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(eventObserver)
        fgHelper.ensureInitialized()
    }
}
