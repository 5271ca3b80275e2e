/*
 * Sets the enabled flag of the named stored handler, and ignores unknown names.
 */
package com.dralanix.uniwebview

class SetHandlerFlagAction(private val name: String, private val enabled: Boolean) : () -> Unit {
    override fun invoke() {
        HandlerStore.handlers[name]?.enabled = enabled
    }
}
