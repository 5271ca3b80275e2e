/*
 * Builds an authentication handler on the current Unity activity with the given texts and a new
 * ResultCallback on each call. The created object is not kept here.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

class ShowAuthenticationDialogAction(private val title: String, private val message: String, private val buttonText: String) :
    () -> Unit {
    override fun invoke() {
        AuthenticationHandler(UnityPlayer.currentActivity, title, message, buttonText, ResultCallback())
    }
}
