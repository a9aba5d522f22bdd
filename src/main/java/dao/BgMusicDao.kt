/*
 * Keeps each room's background-music playlist as rows keyed by room and item id, with a position
 * column that fixes the play order. New items are appended at the end; replace rewrites a room's
 * whole list in one transaction, and list reads it back in position order.
 */
package dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import bgmusic.BgMusicItem

/** The host's background-music playlist per room, in SQLite (table bg_music). */
class BgMusicDao(context: Context, name: String? = DB_NAME) : SQLiteOpenHelper(context, name, null, 1) {

    /**
     * CREATE uses IF NOT EXISTS, so running it here on every construction is harmless. It also
     * makes sure the table exists in an already-created database file that lacks it, which
     * onCreate alone would not do.
     */
    init {
        writableDatabase.execSQL(CREATE)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Items come back in position order, so the order of insert calls, or of the list given to
     * replace, is the play order.
     */
    fun list(roomId: Int): List<BgMusicItem> =
        readableDatabase.rawQuery(
            "SELECT id, name, url, duration FROM bg_music WHERE room_id = ? ORDER BY position",
            arrayOf(roomId.toString()),
        ).use { c ->
            buildList {
                while (c.moveToNext()) add(BgMusicItem(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3)))
            }
        }

    /**
     * The new position is the room's current row count, so items are numbered from 0 in the order
     * they are added. Adding a third item to a room with two items gives it position 2.
     */
    fun insert(roomId: Int, item: BgMusicItem) {
        val position = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM bg_music WHERE room_id = ?", arrayOf(roomId.toString()),
        ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }
        // CONFLICT_REPLACE means re-adding an id the room already has overwrites that row rather
        // than failing on the (room_id, id) key.
        writableDatabase.insertWithOnConflict("bg_music", null, ContentValues().apply {
            put("room_id", roomId)
            put("id", item.id)
            put("name", item.name)
            put("url", item.url)
            put("duration", item.duration)
            put("position", position)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Everything runs in one transaction, so a failure leaves the old list untouched. After the
     * delete the room's count is 0, so the items get positions 0, 1, 2… in list order.
     */
    fun replace(roomId: Int, items: List<BgMusicItem>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete("bg_music", "room_id = ?", arrayOf(roomId.toString()))
            items.forEach { insert(roomId, it) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun delete(roomId: Int, id: Int) {
        writableDatabase.delete("bg_music", "room_id = ? AND id = ?", arrayOf(roomId.toString(), id.toString()))
    }

    companion object {
        const val DB_NAME = "bg_music.db"
        /**
         * The primary key (room_id, id) lets the same item id appear in several rooms, but only
         * once within a room.
         */
        private const val CREATE =
            "CREATE TABLE IF NOT EXISTS bg_music (room_id INTEGER NOT NULL, id INTEGER NOT NULL, " +
                "name TEXT, url TEXT, duration INTEGER, position INTEGER, PRIMARY KEY (room_id, id))"
    }
}
