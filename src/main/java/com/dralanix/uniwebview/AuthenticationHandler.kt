package com.dralanix.uniwebview

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText

/**
 * Shows a dialog asking for a user name and password; the button hands both to the callback.
 */
class AuthenticationHandler(
    activity: Activity,
    title: String,
    message: String,
    buttonText: String,
    callback: (String, String) -> Unit
) {
    init {
        val username = EditText(activity)
        val password = EditText(activity)
        password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .addEditTexts(username, password)
            .setPositiveButton(buttonText) { _, _ -> callback(username.text.toString(), password.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}

/** Sends the entered credentials to the game. */
class ResultCallback(private val eventSender: EventSender = EventSender()) : (String, String) -> Unit {
    override fun invoke(username: String, password: String) {
        val data = org.json.JSONObject().put("username", username).put("password", password)
        eventSender.send("", EventType.CredentialsReceived, data.toString())
    }
}
