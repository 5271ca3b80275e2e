// The start: launches the app's MainActivity under Robolectric (the Android host here), does the
// host's part and no more (the collector stand-in, the network a device has, the device's id and
// androidx.startup's provider), lets it run for a few seconds and prints what the screen shows,
// what reached the collector and what reached the engine.
package com.example.app

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
import collector.CollectorServer
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import kotlin.system.exitProcess

fun main() {
    // Runs the test class directly, so this file works as a program; the exit code is 1 if any
    // test fails.
    val result = JUnitCore.runClasses(StartRun::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class StartRun {

    @Test
    fun start() {
        // what a device does before the app's activity starts
        val app = RuntimeEnvironment.getApplication()
        // Started before the activity, so the first upload already has something listening on port
        // 8700.
        val collector = CollectorServer(8700, print = false).start()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Reports Wi-Fi with internet on the active network, so connectivity checks see the device
        // as online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2a9c81d4e3b607")
        // Runs the androidx.startup initializers the way the manifest provider would, and before
        // the activity is created.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.app.androidx-startup")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // 80 steps of 100 ms give about 8 s of main-looper time, plus matching real time for
        // background threads.
        repeat(80) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        println("== Screen")
        printTexts(activity.window.decorView)
        println("== Collector (stand-in on 127.0.0.1:8700) received")
        // Each body is one upload; only the event names inside it are printed.
        collector.bodies.forEach { body ->
            val events = JSONObject(body).getJSONArray("events")
            println("  POST /event: " + (0 until events.length()).joinToString { events.getJSONObject(it).getString("event_name") })
        }
        collector.stop()
        println("== Engine (UnityPlayer stand-in) received")
        UnityPlayer.messages.forEach { (gameObject, method, message) -> println("  $gameObject.$method $message") }
    }

    // TextViews, and the texts of Compose views in order
    private fun printTexts(view: View) {
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        // Compose content has no TextViews, so its texts are read from the semantics tree.
        if (view is RootForTest) printTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.let { texts -> println("  ${texts.joinToString { it.text }}") }
        node.children.forEach { printTexts(it) }
    }
}
