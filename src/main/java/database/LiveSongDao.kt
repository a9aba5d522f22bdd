package database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Songs sung in the room: one row per performance (song id, queue entry, time). The row id is the
 * recording's id, so a queue entry's recordings are its rows.
 */
class LiveSongDao(
    val context: Context,
    name: String? = DB_NAME,
) : SQLiteOpenHelper(context, name, null, 1) {

    private val count = MutableStateFlow(0)

    init {
        writableDatabase.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "song_id INTEGER NOT NULL, queue_id INTEGER NOT NULL, played_at INTEGER NOT NULL)"
        )
        count.value = queryCount()
    }

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Stores one performance and returns its row id (the recording id). */
    suspend fun insertPlayed(songId: Long, queueId: Long): Long = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put("song_id", songId)
            put("queue_id", queueId)
            put("played_at", System.currentTimeMillis())
        }
        val id = writableDatabase.insert(TABLE, null, values)
        count.value = queryCount()
        id
    }

    /** The number of stored performances, updated on every insert. */
    fun countFlow(): Flow<Int> = count.asStateFlow()

    /** Recording ids of the queue entry [queueId], oldest first. */
    suspend fun getRecordIds(queueId: Long): List<Long> = withContext(Dispatchers.IO) {
        readableDatabase.rawQuery(
            "SELECT id FROM $TABLE WHERE queue_id = ? ORDER BY id", arrayOf(queueId.toString())
        ).use { cursor ->
            buildList { while (cursor.moveToNext()) add(cursor.getLong(0)) }
        }
    }

    private fun queryCount(): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM $TABLE", null).use { cursor ->
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        }

    companion object {
        private const val DB_NAME = "live_song.db"
        private const val TABLE = "live_song"
    }
}
