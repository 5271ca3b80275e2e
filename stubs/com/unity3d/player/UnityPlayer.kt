// Stand-in for the game engine's player (com.unity3d.player.UnityPlayer), which hosts the web view
// plug-in and can't be had: it holds the current activity and receives the plug-in's messages.
package com.unity3d.player

import android.app.Activity
import android.util.Log

class UnityPlayer {
    companion object {
        /** The activity the engine runs in; the app's start sets it. */
        @JvmStatic
        lateinit var currentActivity: Activity

        /** Messages the engine has received, oldest first: (game object, method, message). */
        @JvmStatic
        val messages = mutableListOf<Triple<String, String, String>>()

        /** The engine's message call: hands a message to a method of a game object. */
        @JvmStatic
        fun UnitySendMessage(gameObject: String, methodName: String, message: String) {
            // Only logs and records; no game object receives it.
            Log.i("UnityPlayer", "$gameObject.$methodName($message)")
            messages.add(Triple(gameObject, methodName, message))
        }
    }
}
