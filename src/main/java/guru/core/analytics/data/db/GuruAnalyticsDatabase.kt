/*
 * SQLiteOpenHelper singleton that owns the events schema and hands out its EventDao. initialize
 * builds the instance once from the application context, using double-checked locking on the
 * volatile INSTANCE. getInstance throws DatabaseException until then. Any version change drops the
 * table and recreates it, so stored events are lost on upgrade.
 */
package guru.core.analytics.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import guru.core.analytics.data.db.utils.DatabaseException

/**
 * The events database, opened once per process by initialize.
 */
class GuruAnalyticsDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /**
     * Created on first use, and backed by this helper's connection.
     */
    private val eventDao by lazy { EventDao(this) }

    fun eventDao(): EventDao = eventDao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE ${EventDao.TABLE} (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL, " +
                    "json TEXT NOT NULL, at INTEGER NOT NULL, priority INTEGER NOT NULL, state INTEGER NOT NULL DEFAULT 0)"
        )
        // The index columns match the pending-batch query: it filters on state and orders by
        // priority, then at.
        db.execSQL("CREATE INDEX index_events_state_priority_at ON ${EventDao.TABLE} (state, priority, at)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS ${EventDao.TABLE}")
        onCreate(db)
    }

    companion object {
        private const val DB_NAME = "guru_analytics.db"
        private const val DB_VERSION = 1

        @Volatile
        private var INSTANCE: GuruAnalyticsDatabase? = null

        fun initialize(context: Context) {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        // The application context is kept rather than the caller's, so no activity
                        // is held for the life of the process.
                        INSTANCE = GuruAnalyticsDatabase(context.applicationContext)
                    }
                }
            }
        }

        fun getInstance(): GuruAnalyticsDatabase =
            INSTANCE ?: throw DatabaseException("GuruAnalyticsDatabase is not initialized")
    }
}
