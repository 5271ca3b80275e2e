package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer
import org.json.JSONObject

enum class EventType {
    SafeBrowsingFinished,
    SnapshotRenderingStarted,
    EvalJavaScriptFinished,
    MessageReceived,
    DownloadContextMenuRequested,
    AuthenticationFinished,
    AuthenticationErrorReceived,
    CredentialsReceived
}

/**
 * Hands events to the game through the engine's message call; the listener object reads the name
 * (a view, tab or handler), the event type and its data from the message.
 */
class EventSender {
    fun send(name: String, type: EventType, data: String) {
        val message = JSONObject().put("name", name).put("type", type.name).put("data", data)
        UnityPlayer.UnitySendMessage(LISTENER, "OnEvent", message.toString())
    }

    companion object {
        const val LISTENER = "UniWebViewListener"
    }
}
