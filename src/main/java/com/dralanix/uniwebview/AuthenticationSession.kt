package com.dralanix.uniwebview

import android.app.Activity

/**
 * An authentication session the game registered under a name: the URL to open and where its result
 * goes. Disabled sessions report an error instead of opening.
 */
class AuthenticationSession(
    val name: String,
    val activity: Activity,
    val url: String,
    val eventSender: EventSender
) {
    var enabled = true
    var handlerId: String? = null
}

/** Sessions by the name the game gave them. */
object HandlerStore {
    val handlers = mutableMapOf<String, AuthenticationSession>()
}

/** Started sessions by the id handed to UniWebViewAuthenticationActivity. */
object HandlerRegistry {
    val handlers = mutableMapOf<String, AuthenticationSession>()
}
