/*
 * Keeps ids, the current screen and user properties in memory and stamps them onto every event
 * JSON built in deriveEvent. initialize loads the non-empty ids saved in preferences, and each id
 * setter updates both the map and preferences. Before initialize, setters change only memory.
 * Screen and user properties are never persisted.
 */
package guru.core.analytics.data.store

import android.content.Context
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.utils.DateTimeUtils
import guru.core.analytics.utils.GsonUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Ids, screen and user properties that every derived event carries; ids persist in preferences,
 * screen and user properties live for the process.
 */
object EventInfoStore {
    /**
     * Null until initialize; the ?. calls in the setters skip persisting until then.
     */
    private var preferencesManager: PreferencesManager? = null
    private val ids = ConcurrentHashMap<String, String>()
    private val properties = ConcurrentHashMap<String, String>()
    @Volatile
    private var screen: String? = null

    fun initialize(context: Context) {
        val pref = PreferencesManager.getInstance(context)
        preferencesManager = pref
        // putIfAbsent means an id set before initialize wins over the saved value.
        mapOf(
            "uid" to pref.userId, "deviceId" to pref.deviceId, "adId" to pref.adId,
            "firebaseId" to pref.firebaseId, "adjustId" to pref.adjustId
        ).forEach { (key, value) -> if (!value.isNullOrEmpty()) ids.putIfAbsent(key, value) }
    }

    fun getId(key: String): String? = ids[key]

    fun setUid(uid: String) {
        ids["uid"] = uid
        preferencesManager?.userId = uid
    }

    fun setDeviceId(deviceId: String) {
        ids["deviceId"] = deviceId
        preferencesManager?.deviceId = deviceId
    }

    fun setAdId(adId: String) {
        ids["adId"] = adId
        preferencesManager?.adId = adId
    }

    fun setFirebaseId(firebaseId: String) {
        ids["firebaseId"] = firebaseId
        preferencesManager?.firebaseId = firebaseId
    }

    fun setAdjustId(adjustId: String) {
        ids["adjustId"] = adjustId
        preferencesManager?.adjustId = adjustId
    }

    fun setScreen(screen: String) {
        this.screen = screen
    }

    fun setUserProperty(name: String, value: String) {
        properties[name] = value
    }

    fun removeUserProperties(keys: Set<String>) {
        keys.forEach { properties.remove(it) }
    }

    /**
     * A copy, so the caller's map does not change when properties are later set or removed.
     */
    fun getProperties(): Map<String, String> = HashMap(properties)

    /**
     * Builds the stored row; elapsed is how long ago the event happened, so its time is now - elapsed.
     */
    fun deriveEvent(item: EventItem, priority: Int, elapsed: Long = 0L): EventEntity {
        // With the clock at 10_000 and elapsed 2_500, the event time is 7_500.
        val at = DateTimeUtils.eventAt() - elapsed
        // The item is serialized first and the extra keys are added after, so they replace any
        // item fields with the same names.
        val json = GsonUtil.gson.toJsonTree(item).asJsonObject.apply {
            addProperty("at", at)
            add("ids", GsonUtil.gson.toJsonTree(HashMap(ids)))
            // The screen key is left out entirely until setScreen has been called.
            screen?.let { addProperty("screen", it) }
            add("user_properties", GsonUtil.gson.toJsonTree(getProperties()))
        }
        // The row's at equals the JSON at, so upload ordering and expiry use the same event time.
        return EventEntity(item.eventName, GsonUtil.gson.toJson(json), at, priority)
    }
}
