/*
 * Stores analytics events in the events table and runs the upload cycle. addEvent inserts pending
 * rows, and loadAndMarkUploadEvents claims a batch by switching it to uploading. The caller then
 * deletes the batch after a successful upload or puts it back with updateEventDefault.
 * deleteExpiredEvents prunes old rows and returns rows left uploading to pending. Every multi-step
 * operation goes through transaction, so a failure part-way rolls back all of its changes.
 */
package guru.core.analytics.data.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import guru.core.analytics.data.db.model.EventEntity

class EventDao internal constructor(private val helper: SQLiteOpenHelper) {

    fun addEvent(entity: EventEntity): Long {
        val values = ContentValues().apply {
            put("event", entity.event)
            put("json", entity.json)
            put("at", entity.at)
            put("priority", entity.priority)
            // The stored state is always pending, whatever state the passed entity carries.
            put("state", EventEntity.STATE_DEFAULT)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return helper.writableDatabase.insert(TABLE, null, values)
    }

    /**
     * Loads up to limit pending rows, lowest priority value and oldest first, and marks them
     * uploading in the same transaction.
     */
    fun loadAndMarkUploadEvents(limit: Int): List<EventEntity> = transaction { db ->
        val events = db.rawQuery(
            "SELECT id, event, json, at, priority FROM $TABLE WHERE state = ? ORDER BY priority, at, id LIMIT ?",
            arrayOf(EventEntity.STATE_DEFAULT.toString(), limit.toString())
        ).use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                // Column indexes follow the SELECT order (0 id, 1 event, 2 json, 3 at, 4
                // priority); the state is set to uploading because the next step marks these rows
                // so in the database.
                EventEntity(it.getString(1), it.getString(2), it.getLong(3), it.getInt(4), EventEntity.STATE_UPLOADING, it.getLong(0))
            }.toList()
        }
        setState(db, events, EventEntity.STATE_UPLOADING)
        events
    }

    /**
     * Rows are matched by id, so an entity with the default id 0 deletes nothing.
     */
    fun deleteEvents(events: List<EventEntity>) = transaction { db ->
        events.forEach { db.delete(TABLE, "id = ?", arrayOf(it.id.toString())) }
    }

    /**
     * Puts the rows back to pending so a later load picks them up again.
     */
    fun updateEventDefault(events: List<EventEntity>) = transaction { db ->
        setState(db, events, EventEntity.STATE_DEFAULT)
    }

    /**
     * Deletes rows older than before and puts rows left uploading back to pending; returns both counts.
     */
    fun deleteExpiredEvents(before: Long): Pair<Int, Int> = transaction { db ->
        val deleted = db.delete(TABLE, "at < ?", arrayOf(before.toString()))
        // Every row still uploading goes back to pending, so a batch whose upload outcome was
        // never recorded becomes loadable again.
        val reset = db.update(
            TABLE, ContentValues().apply { put("state", EventEntity.STATE_DEFAULT) },
            "state = ?", arrayOf(EventEntity.STATE_UPLOADING.toString())
        )
        Pair(deleted, reset)
    }

    private fun setState(db: SQLiteDatabase, events: List<EventEntity>, state: Int) {
        val values = ContentValues().apply { put("state", state) }
        // One ContentValues is reused for one UPDATE per id; an id that no longer exists updates
        // nothing.
        events.forEach { db.update(TABLE, values, "id = ?", arrayOf(it.id.toString())) }
    }

    /**
     * The commit mark is set only after block returns; if block throws, endTransaction rolls
     * everything back and the exception propagates.
     */
    private fun <R> transaction(block: (SQLiteDatabase) -> R): R {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            return block(db).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        const val TABLE = "events"
    }
}
