/*
 * Stores a live room's chat messages, room settings, song history and room users in one SQLite
 * database reached through the given helper, creating any missing tables when the DAO is built.
 * Message reads go through Paging 3 sources that register themselves in messageSources; every
 * insert invalidates them so that open lists reload. Song plays and user-cache changes each bump a
 * version counter held in a StateFlow, and the observe* flows re-run their query whenever that
 * counter changes. Only the user methods are suspend functions that switch to Dispatchers.IO; the
 * others run on the caller's thread.
 */
package dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.app.hero.model.MessageType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import entity.LiveMessageDetail
import entity.LiveMessageEntity
import entity.LiveMessageRow
import entity.LiveRoomEntity
import entity.LiveSongHistory
import entity.RoomContext
import entity.RoomUserEntry
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * The live room's local store over Android SQLite: chat messages (paged), room settings and the
 * song history, and the room users' cached data. The tables are created when the DAO is constructed.
 */
class LiveDao(private val helper: SQLiteOpenHelper) {

    /**
     * Used to store the names, colors and uids lists as JSON text columns and to read them back.
     */
    private val gson = Gson()
    /**
     * Captures the generic List<String> type, so Gson can rebuild the list that was stored.
     */
    private val listType = object : TypeToken<List<String>>() {}.type

    /** Paging sources still showing messages; a write invalidates them so the pages reload. */
    private val messageSources = CopyOnWriteArraySet<PagingSource<*, *>>()
    /**
     * Bumped on each insertSong; observeSongsById maps it to a fresh query, so every new play
     * triggers a re-read. The initial value 0 makes the first collection query at once.
     */
    private val songVersion = MutableStateFlow(0L)

    /**
     * A getter, not a stored value: each use asks the helper, which returns the database it
     * already has open rather than opening a new one.
     */
    private val db: SQLiteDatabase get() = helper.writableDatabase

    /**
     * Every statement uses IF NOT EXISTS, so building the DAO over an existing file only adds what
     * is missing.
     */
    init {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS live_message (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, room_id INTEGER NOT NULL, type INTEGER NOT NULL, " +
                "content TEXT, names TEXT, colors TEXT, uids TEXT, message_id TEXT, avatar TEXT, " +
                "nick_name TEXT, extra TEXT, attachment TEXT, rcv_user_id INTEGER NOT NULL DEFAULT 0, " +
                "send_user_id INTEGER NOT NULL DEFAULT 0, created_at INTEGER NOT NULL)"
        )
        // Serves the message queries, which filter by room_id and order by id.
        db.execSQL("CREATE INDEX IF NOT EXISTS live_message_room ON live_message(room_id, id)")
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS live_room (" +
                "room_id INTEGER PRIMARY KEY, room_name TEXT, notice TEXT, private_flag INTEGER, password TEXT, " +
                "allow_mic INTEGER, cover_url TEXT, background_url TEXT, theme_url TEXT, theme_preview_url TEXT, " +
                "room_mode INTEGER, seat_mode INTEGER, show_gift_effect INTEGER)"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS live_song_history (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, room_id INTEGER NOT NULL, song_id TEXT NOT NULL, " +
                "iid INTEGER NOT NULL, uid INTEGER NOT NULL, song_name TEXT, played_at INTEGER NOT NULL)"
        )
    }

    // ---------------- chat messages ----------------

    /** Stores the message and returns its row id. */
    fun insert(entity: LiveMessageEntity): Long {
        val values = ContentValues().apply {
            put("room_id", entity.roomId)
            put("type", entity.type.value)
            put("content", entity.content)
            put("names", entity.names?.let(gson::toJson))
            put("colors", entity.colors?.let(gson::toJson))
            put("uids", entity.uids?.let(gson::toJson))
            put("message_id", entity.messageId)
            put("avatar", entity.avatar)
            put("nick_name", entity.nickName)
            put("extra", entity.extra)
            put("attachment", entity.attachment)
            put("rcv_user_id", entity.rcvUserId)
            put("send_user_id", entity.sendUserId)
            put("created_at", entity.createdAt)
        }
        // The generated row id also sets the oldest-first order used by every message query.
        val id = db.insert("live_message", null, values)
        // Done after the write so the reloading pages can see the new row.
        invalidateMessages()
        return id
    }

    /**
     * The room's messages, oldest first, a page at a time. [key] filters them: blank = all, otherwise
     * only the messages sent by or to that user id (a private conversation).
     */
    fun getMessages(roomId: Int, key: String): Flow<PagingData<LiveMessageRow>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false)) {
            // The Pager calls this factory again after each invalidation, so every generation gets
            // a new source that registers itself in messageSources.
            MessagePagingSource(roomId, key)
        }.flow

    /** One page of messages (oldest first) from [offset]. */
    fun queryMessages(roomId: Int, key: String, offset: Int, limit: Int): List<LiveMessageRow> {
        // Paging is by row offset. Rows added before the offset shift later pages, which is why
        // inserts invalidate the sources.
        val (where, args) = messageFilter(roomId, key)
        return db.rawQuery(
            "SELECT * FROM live_message WHERE $where ORDER BY id ASC LIMIT ? OFFSET ?",
            args + arrayOf(limit.toString(), offset.toString())
        ).use { c -> buildList { while (c.moveToNext()) add(readMessage(c)) } }
    }

    /**
     * Uses the same filter as queryMessages, so the count matches what paging returns for that
     * key.
     */
    fun countMessages(roomId: Int, key: String = ""): Int {
        val (where, args) = messageFilter(roomId, key)
        return db.rawQuery("SELECT COUNT(*) FROM live_message WHERE $where", args).use { c ->
            if (c.moveToFirst()) c.getInt(0) else 0
        }
    }

    private fun messageFilter(roomId: Int, key: String): Pair<String, Array<String>> {
        // Only a numeric key filters the messages. For example, " 42 " limits them to messages
        // sent by or to user 42, while a blank or non-numeric key such as "abc" gives the whole
        // room.
        val userId = key.trim().toLongOrNull()
        return if (key.isBlank() || userId == null) {
            "room_id = ?" to arrayOf(roomId.toString())
        } else {
            "room_id = ? AND (send_user_id = ? OR rcv_user_id = ?)" to
                arrayOf(roomId.toString(), userId.toString(), userId.toString())
        }
    }

    /**
     * A NULL column stays null rather than becoming an empty list. The value must be a JSON string
     * array, as insert writes it.
     */
    private fun readList(c: Cursor, column: String): List<String>? =
        c.getString(c.getColumnIndexOrThrow(column))?.let { gson.fromJson<List<String>>(it, listType) }

    /**
     * Builds the row and a detail view in which the lists are never null (missing lists become
     * empty).
     */
    private fun readMessage(c: Cursor): LiveMessageRow {
        fun str(name: String): String? = c.getString(c.getColumnIndexOrThrow(name))
        fun long(name: String): Long = c.getLong(c.getColumnIndexOrThrow(name))
        val entity = LiveMessageEntity(
            id = long("id"),
            roomId = c.getInt(c.getColumnIndexOrThrow("room_id")),
            type = MessageType.of(c.getInt(c.getColumnIndexOrThrow("type"))),
            content = str("content"),
            names = readList(c, "names"),
            colors = readList(c, "colors"),
            uids = readList(c, "uids"),
            messageId = str("message_id"),
            avatar = str("avatar"),
            nickName = str("nick_name"),
            extra = str("extra"),
            attachment = str("attachment"),
            rcvUserId = long("rcv_user_id"),
            sendUserId = long("send_user_id"),
            createdAt = long("created_at"),
        )
        // The receiver's name is the highlighted name linked to the receiver's id, when there is one.
        val uids = entity.uids.orEmpty()
        val names = entity.names.orEmpty()
        // For example, uids ["7","9"], names ["Ann","Bo"] and rcvUserId 9 give index 1, so the
        // name is "Bo". A receiver id of 0, an id not in uids, or an index past the end of names
        // gives null.
        val rcvName = uids.indexOf(entity.rcvUserId.toString())
            .takeIf { entity.rcvUserId != 0L && it >= 0 }
            ?.let { names.getOrNull(it) }
        val detail = LiveMessageDetail(
            type = entity.type,
            content = entity.content,
            names = names,
            colors = entity.colors.orEmpty(),
            uids = uids,
            messageId = entity.messageId,
            avatar = entity.avatar,
            nickName = entity.nickName,
            extra = entity.extra,
            attachment = entity.attachment,
            sendUserId = entity.sendUserId,
            rcvUserId = entity.rcvUserId,
            rcvUserName = rcvName,
        )
        return LiveMessageRow(entity, detail)
    }

    /**
     * Iterates a copy because each invalidation runs the source's callback, which removes that
     * source from the set.
     */
    private fun invalidateMessages() {
        messageSources.toList().forEach { it.invalidate() }
    }

    /**
     * Keys are row offsets into the filtered, oldest-first message list.
     */
    private inner class MessagePagingSource(
        private val roomId: Int,
        private val key: String,
    ) : PagingSource<Int, LiveMessageRow>() {

        /**
         * Tracked from creation until it is invalidated, so only live sources receive
         * invalidations.
         */
        init {
            messageSources.add(this)
            registerInvalidatedCallback { messageSources.remove(this) }
        }

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, LiveMessageRow> =
            try {
                // A null key is the first load, which starts at offset 0.
                val offset = params.key ?: 0
                // SQLite is queried off the caller's dispatcher.
                val rows = withContext(Dispatchers.IO) { queryMessages(roomId, key, offset, params.loadSize) }
                // For example, offset 40 with loadSize 20 gives prevKey 20, and offset 10 gives
                // prevKey 0. A page shorter than loadSize (say 12 of 20 rows) has no next key,
                // which ends the list.
                LoadResult.Page(
                    data = rows,
                    prevKey = if (offset == 0) null else maxOf(0, offset - params.loadSize),
                    nextKey = if (rows.size < params.loadSize) null else offset + rows.size,
                )
            } catch (e: Exception) {
                // A failed query becomes an error page for the Paging UI rather than an exception
                // thrown out of load.
                LoadResult.Error(e)
            }

        /**
         * Reloads around the position being viewed. For example, anchor 50 with pageSize 20
         * restarts at offset 40, and anchor 5 restarts at 0.
         */
        override fun getRefreshKey(state: PagingState<Int, LiveMessageRow>): Int? =
            state.anchorPosition?.let { maxOf(0, it - state.config.pageSize / 2) }
    }

    // ---------------- room settings ----------------

    /** Inserts or replaces the room's settings row. */
    fun upsert(room: LiveRoomEntity) {
        val values = ContentValues().apply {
            put("room_id", room.roomId)
            put("room_name", room.roomName)
            put("notice", room.notice)
            put("private_flag", room.privateFlag)
            put("password", room.password)
            put("allow_mic", room.allowMic)
            put("cover_url", room.coverUrl)
            put("background_url", room.backgroundUrl)
            put("theme_url", room.themeUrl)
            put("theme_preview_url", room.themePreviewUrl)
            put("room_mode", room.roomMode)
            put("seat_mode", room.seatMode)
            put("show_gift_effect", room.showGiftEffect)
        }
        // room_id is the primary key, so this replaces the room's existing row in full.
        db.insertWithOnConflict("live_room", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Returns null when the room has no stored row. NULL text columns become "", except the two
     * theme URLs, which stay nullable.
     */
    fun getRoom(roomId: Int): LiveRoomEntity? =
        db.rawQuery("SELECT * FROM live_room WHERE room_id = ?", arrayOf(roomId.toString())).use { c ->
            if (!c.moveToFirst()) return@use null
            fun str(name: String): String? = c.getString(c.getColumnIndexOrThrow(name))
            fun int(name: String): Int = c.getInt(c.getColumnIndexOrThrow(name))
            LiveRoomEntity(
                roomId = int("room_id"),
                roomName = str("room_name").orEmpty(),
                notice = str("notice").orEmpty(),
                privateFlag = int("private_flag"),
                password = str("password").orEmpty(),
                allowMic = int("allow_mic"),
                coverUrl = str("cover_url").orEmpty(),
                backgroundUrl = str("background_url").orEmpty(),
                themeUrl = str("theme_url"),
                themePreviewUrl = str("theme_preview_url"),
                roomMode = int("room_mode"),
                seatMode = int("seat_mode"),
                showGiftEffect = int("show_gift_effect"),
            )
        }

    // ---------------- song history ----------------

    fun insertSong(song: LiveSongHistory): Long {
        val values = ContentValues().apply {
            put("room_id", song.roomId)
            put("song_id", song.songId)
            put("iid", song.iid)
            put("uid", song.uid)
            put("song_name", song.songName)
            put("played_at", song.playedAt)
        }
        // Bumping the version after the insert makes every observeSongsById flow run its query
        // again.
        return db.insert("live_song_history", null, values).also { songVersion.value++ }
    }

    /**
     * Rows come back newest first, by played_at.
     */
    fun getSongsById(songId: String): List<LiveSongHistory> =
        db.rawQuery(
            "SELECT * FROM live_song_history WHERE song_id = ? ORDER BY played_at DESC", arrayOf(songId)
        ).use { c ->
            buildList {
                while (c.moveToNext()) add(
                    LiveSongHistory(
                        id = c.getLong(c.getColumnIndexOrThrow("id")),
                        roomId = c.getInt(c.getColumnIndexOrThrow("room_id")),
                        songId = c.getString(c.getColumnIndexOrThrow("song_id")),
                        iid = c.getLong(c.getColumnIndexOrThrow("iid")),
                        uid = c.getLong(c.getColumnIndexOrThrow("uid")),
                        songName = c.getString(c.getColumnIndexOrThrow("song_name")).orEmpty(),
                        playedAt = c.getLong(c.getColumnIndexOrThrow("played_at")),
                    )
                )
            }
        }

    /** The times [songId] was played, newest first; emits again after each new play. */
    fun observeSongsById(songId: String): Flow<List<LiveSongHistory>> =
        songVersion.map { getSongsById(songId) }.flowOn(Dispatchers.IO)

    // ---------------- room users ----------------
    // room_user_cache: a user's (compressed) profile data, its version and when it was stored
    // (RoomContext); room_user: the users the SDK reports in the room, their data version and car flag
    // (RoomUserEntry). LiveUserCache reads and writes both.

    private val userVersion = MutableStateFlow(0L)

    /**
     * Initializers run in the order they are written, so the user tables are created after the
     * message, room and song tables.
     */
    init {
        createUserTables()
    }

    /**
     * Also run by migrate. IF NOT EXISTS keeps repeated calls harmless.
     */
    private fun createUserTables() {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS room_user_cache (" +
                "id INTEGER PRIMARY KEY, version INTEGER NOT NULL, bytes BLOB NOT NULL, timestamp INTEGER NOT NULL)"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS room_user (" +
                "user_id INTEGER PRIMARY KEY, version INTEGER NOT NULL, vehicle INTEGER NOT NULL DEFAULT -1)"
        )
    }

    /**
     * Wakes observeExists flows so they re-check the cache.
     */
    private fun userChanged() {
        userVersion.value++
    }

    /**
     * Builds one placeholder per id with matching string arguments. For example, [3, 5] gives
     * "?,?" and ["3", "5"].
     */
    private fun idArgs(ids: LongArray): Pair<String, Array<String>> =
        ids.joinToString(",") { "?" } to ids.map { it.toString() }.toTypedArray()

    /** Stores (or replaces) the users' cached data. */
    suspend fun insertUsers(users: List<RoomContext>) = withContext(Dispatchers.IO) {
        // An empty list writes nothing and notifies nobody.
        if (users.isEmpty()) return@withContext
        // All rows are stored together or none are. A failure rolls the batch back and skips
        // userChanged.
        db.beginTransaction()
        try {
            users.forEach { u ->
                val values = ContentValues().apply {
                    put("id", u.id)
                    put("version", u.version)
                    put("bytes", u.bytes)
                    put("timestamp", u.timestamp)
                }
                db.insertWithOnConflict("room_user_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Observers are notified only after the transaction has ended.
        userChanged()
    }

    /** Replaces user [id]'s cached data, keeping its known version (cache row, else room row, else 0). */
    suspend fun saveUser(id: Long, bytes: ByteArray) = withContext(Dispatchers.IO) {
        // The version is taken from the cache row, then from the room row, then 0. For example,
        // with no cache row and a room row at version 4, the data is saved as version 4.
        val version = db.rawQuery(
            "SELECT COALESCE((SELECT version FROM room_user_cache WHERE id = ?), " +
                "(SELECT version FROM room_user WHERE user_id = ?), 0)",
            arrayOf(id.toString(), id.toString())
        ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }
        val values = ContentValues().apply {
            put("id", id)
            put("version", version)
            put("bytes", bytes)
            // A nanoTime value, so only comparisons against other nanoTime readings, as in
            // deleteUsersOlderThan, are meaningful.
            put("timestamp", System.nanoTime())
        }
        db.insertWithOnConflict("room_user_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        userChanged()
    }

    /** User [id]'s cached data, or null. */
    suspend fun getCachedEntry(id: Long): RoomContext? = withContext(Dispatchers.IO) {
        // Columns are read by position, in the order named in the SELECT.
        db.rawQuery(
            "SELECT id, version, bytes, timestamp FROM room_user_cache WHERE id = ?", arrayOf(id.toString())
        ).use { c ->
            if (!c.moveToFirst()) null
            else RoomContext(c.getLong(0), c.getInt(1), c.getBlob(2), c.getLong(3))
        }
    }

    /**
     * Goes through deleteUsers, so a missing id changes nothing and notifies nobody.
     */
    suspend fun deleteUser(id: Long) = deleteUsers(id)

    /** Drops the users' cached data. */
    suspend fun deleteUsers(vararg ids: Long) = withContext(Dispatchers.IO) {
        // With no ids there is nothing to delete, which also keeps the IN clause from being empty.
        if (ids.isEmpty()) return@withContext
        val (marks, args) = idArgs(ids)
        // Observers hear only about deletes that actually removed rows.
        if (db.delete("room_user_cache", "id IN ($marks)", args) > 0) userChanged()
    }

    /** True when every one of [ids] has cached data. */
    suspend fun exists(vararg ids: Long): Boolean = withContext(Dispatchers.IO) { existsNow(ids) }

    private fun existsNow(ids: LongArray): Boolean {
        // Duplicates are dropped so the count can match. For example, [4, 4] becomes [4] and needs
        // a count of 1. An empty input counts as true.
        val distinct = ids.distinct().toLongArray()
        if (distinct.isEmpty()) return true
        val (marks, args) = idArgs(distinct)
        return db.rawQuery("SELECT COUNT(*) FROM room_user_cache WHERE id IN ($marks)", args).use { c ->
            c.moveToFirst() && c.getInt(0) == distinct.size
        }
    }

    /** Whether every one of [ids] has cached data, again after each change. */
    fun observeExists(vararg ids: Long): Flow<Boolean> =
        userVersion.map { existsNow(ids) }.distinctUntilChanged().flowOn(Dispatchers.IO)

    /**
     * Records the room's users (id, data version, car flag; an unknown flag keeps the stored one) and
     * returns the ids whose cached data has another version than the one now reported (expired).
     */
    suspend fun upsertRoomUsers(vararg entries: RoomUserEntry): List<Long> = withContext(Dispatchers.IO) {
        // Every entry is written inside one transaction, so the room table and the returned
        // expired list stay consistent.
        val expired = mutableListOf<Long>()
        db.beginTransaction()
        try {
            entries.forEach { e ->
                val cached = db.rawQuery(
                    "SELECT version FROM room_user_cache WHERE id = ?", arrayOf(e.userId.toString())
                ).use { c -> if (c.moveToFirst()) c.getInt(0) else null }
                // A user with no cached data is never returned as expired; only a cached version
                // that differs from the reported one counts.
                if (cached != null && cached != e.version) expired += e.userId
                // A negative flag counts as unknown. For example, -1 with a stored flag of 2 keeps
                // 2; with no stored row the -1 itself is written.
                val vehicle = if (e.vehicle >= 0) e.vehicle else db.rawQuery(
                    "SELECT vehicle FROM room_user WHERE user_id = ?", arrayOf(e.userId.toString())
                ).use { c -> if (c.moveToFirst()) c.getInt(0) else e.vehicle }
                putRoomUser(RoomUserEntry(e.userId, e.version, vehicle))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        expired
    }

    /** Inserts or replaces the room users as given. */
    suspend fun insertRoomUsers(vararg entries: RoomUserEntry) = withContext(Dispatchers.IO) {
        // Unlike upsertRoomUsers, the flag is written as given (even a negative one), without a
        // transaction, and nothing is checked for expiry.
        entries.forEach { putRoomUser(it) }
    }

    private fun putRoomUser(e: RoomUserEntry) {
        val values = ContentValues().apply {
            put("user_id", e.userId)
            put("version", e.version)
            put("vehicle", e.vehicle)
        }
        db.insertWithOnConflict("room_user", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Sets room user [userId]'s car flag. */
    suspend fun updateRoomUser(userId: Long, vehicle: Int) = withContext(Dispatchers.IO) {
        // Only an existing room_user row is changed; an unknown user gets no row.
        db.update("room_user", ContentValues().apply { put("vehicle", vehicle) }, "user_id = ?", arrayOf(userId.toString()))
        // Makes the block return Unit instead of the updated-row count.
        Unit
    }

    /** Brings a database made before the user tables existed up to date. */
    suspend fun migrate() = withContext(Dispatchers.IO) { createUserTables() }

    /** Drops cached data whose version differs from the version the room last reported for that user. */
    suspend fun deleteExpiredUsers() = withContext(Dispatchers.IO) {
        // Users with cached data but no room_user row are kept, because the join needs a row in
        // both tables.
        val n = db.delete(
            "room_user_cache",
            "id IN (SELECT c.id FROM room_user_cache c JOIN room_user u ON u.user_id = c.id WHERE u.version != c.version)",
            null
        )
        // Observers are notified only when something was removed.
        if (n > 0) userChanged()
    }

    /** Drops cached data stored before [timestamp] (System.nanoTime() units). */
    suspend fun deleteUsersOlderThan(timestamp: Long) = withContext(Dispatchers.IO) {
        // The cutoff must be in System.nanoTime() units, like the timestamps saveUser writes.
        if (db.delete("room_user_cache", "timestamp < ?", arrayOf(timestamp.toString())) > 0) userChanged()
    }

    /** Compacts the database file. */
    suspend fun vacuum() = withContext(Dispatchers.IO) {
        // SQLite refuses VACUUM inside an open transaction, so the call does nothing in that case.
        if (!db.inTransaction()) db.execSQL("VACUUM")
    }

    companion object {
        /**
         * Pages hold 20 rows. The first load fetches the Paging default of three pages.
         */
        private const val PAGE_SIZE = 20
    }
}
