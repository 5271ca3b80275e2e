/*
 * Holds one process-wide set of callbacks and hands each analytics code, with optional string
 * data, to every callback in the order it was added. Callers may add or remove callbacks from any
 * thread; notification walks a snapshot, so a callback that removes itself mid-loop does not break
 * iteration.
 */
package guru.core.analytics.handler

import guru.core.analytics.utils.GsonUtil
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Event code comes from the analytics engine
 */
class EventHandler private constructor() {

    /**
     * A set, so adding the same lambda instance twice registers it once; removal needs that same
     * instance.
     */
    private val listeners: CopyOnWriteArraySet<(Int, String?) -> Unit> = CopyOnWriteArraySet()

    fun addEventHandler(callback: (Int, String?) -> Unit) {
        listeners.add(callback)
    }

    fun clearEventHandler() {
        listeners.clear()
    }

    fun hasListener(): Boolean {
        return listeners.isNotEmpty()
    }

    fun notifyEventHandler(code: AnalyticsCode, data: String? = null) {
        if (listeners.isEmpty()) {
            return
        }
        val iter = listeners.iterator()
        while (iter.hasNext()) {
            val lambda = iter.next()
            lambda(code.code, data)
        }
    }

    fun removeEventHandler(callback: (Int, String?) -> Unit) {
        listeners.remove(callback)
    }

    /**
     * Serializes the map to JSON with Gson only when someone listens; a null or empty map sends
     * null data.
     */
    fun notifyEventHandler(code: AnalyticsCode, params: Map<String, Any?>?) {
        if (listeners.isEmpty()) {
            return
        }
        val data = if (params.isNullOrEmpty()) {
            null
        } else {
            GsonUtil.gson.toJson(params)
        }
        notifyEventHandler(code, data)
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still get one instance.
         */
        val INSTANCE by lazy { EventHandler() }
    }
}
