/*
 * Caches room user profiles in three layers: an in-memory LRU of 100 entries, compressed rows in
 * LiveDao, and a network fetch through the repository. Lookups try memory first, then a disk entry
 * still inside cacheDurationNanos, then one fetch per id that all callers share. A fetched profile
 * goes into the LRU at once and joins a pending list that a debounced collector writes to the
 * database. setCacheDuration sets the freshness window, and the window stays zero until it runs.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import androidx.collection.LruCache
import com.app.hero.model.GsonProvider
import com.app.hero.model.LiveUser
import com.app.hero.model.UserListUtils
import com.app.hero.ui.R
import com.mir.okelive.QueueUser
import coroutine.CoroutineUtils
import dao.LiveDao
import entity.RoomContext
import entity.RoomUserEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.AppLog.TAG
import util.LogUtils
import util.StreamUtils
import java.util.concurrent.TimeUnit

class LiveUserCache(
    private val repository: RoomUserRepository,
    private val coroutineScope: CoroutineScope,
    private val liveDao: LiveDao,
    private val resources: Resources,
) {
    /**
     * Compared against differences of System.nanoTime values, so stored timestamps must come from
     * the same clock.
     */
    private var cacheDurationNanos = 0L
    private val userLruCache = LruCache<Long, RoomUser>(100)
    /**
     * Lets concurrent callers for the same id share one Deferred; every access synchronizes on the
     * map itself.
     */
    private val fetchJobs: MutableMap<Long, Deferred<RoomUser?>> by lazy { mutableMapOf() }
    private val defNickName by lazy { resources.getString(R.string.user_information_loading) }
    /**
     * Each addPendingUpdate appends, so the collector receives the whole list built up so far.
     */
    private val pendingUpdates = MutableStateFlow(listOf<RoomContext>())

    init {
        // Writes the queued user entries to the database in debounced batches
        CoroutineUtils.launch(coroutineScope) {
            // debounce(500) waits until no entry has arrived for 500 ms; collectLatest cancels an
            // insert still running when a newer list comes in.
            pendingUpdates
                .debounce(500)
                .collectLatest { list ->
                    liveDao.insertUsers(list)
                }
        }
    }

    private val roomId get() = LiveSdkFacade.roomId

    /**
     * The uid from the stored JSON is replaced by the given id, and a successful parse also fills
     * the LRU; any decompression or parse exception yields null.
     */
    private fun parseUserData(bytes: ByteArray, id: Long): RoomUser? {
        return try {
            val json = StreamUtils.decompress(bytes)
            val userInfo = GsonProvider.GSON.fromJson(json, RoomUser::class.java)
            userInfo.copy(uid = id).also { userLruCache.put(id, it) }
        } catch (e: Exception) {
            LogUtils.e(TAG, e) { "toRoomUser" }
            null
        }
    }

    /**
     * With a 60 s window (6e10 ns), an entry stored 30 s ago is parsed and one stored 90 s ago is
     * deleted. A fresh entry that fails to parse is deleted too, so the next lookup falls through
     * to the network.
     */
    private suspend fun getCachedUser(data: RoomContext): RoomUser? {
        return if (cacheDurationNanos >= System.nanoTime() - data.timestamp) {
            parseUserData(data.bytes, data.id).also {
                if (it == null) {
                    liveDao.deleteUsers(data.id)
                }
            }
        } else {
            liveDao.deleteUsers(data.id)
            null
        }
    }

    private fun addPendingUpdate(id: Long, userData: ByteArray, version: Int) {
        pendingUpdates.update {
            it + RoomContext(
                id = id,
                version = version,
                bytes = StreamUtils.compress(userData),
                timestamp = System.nanoTime(),
            )
        }
    }

    /**
     * getOrPut inside the lock keeps at most one job per id. The job runs in the scope of whoever
     * started it, so cancelling that scope also cancels the fetch for other callers awaiting it.
     */
    private fun fetchUserAsync(id: Long, coroutineScope: CoroutineScope) = synchronized(fetchJobs) {
        fetchJobs.getOrPut(id) {
            coroutineScope.async(Dispatchers.IO) {
                try {
                    // mapCatching turns exceptions from toRoomUserInfo into a failure and
                    // getOrNull makes that null. A success is cached in memory and queued for disk
                    // with the server's cacheVersion.
                    repository.getKtvRoomUserBaseInfo(roomId, id).mapCatching { info ->
                        info.run {
                            LogUtils.d(TAG) { "QueueUser server id:$userId - ver:$cacheVersion" }

                            toRoomUserInfo().also {
                                userLruCache.put(id, it)
                                addPendingUpdate(id, GsonProvider.toJson(it).encodeToByteArray(), cacheVersion)
                            }
                        }
                    }.getOrNull()
                } catch (e: Exception) {
                    null
                } finally {
                    LogUtils.d(TAG) { "fetchUserDataAsync finally $id" }
                    // The job removes itself once done (after it was stored), so a later call fetches again.
                    synchronized(fetchJobs) { fetchJobs.remove(id) }
                }
            }
        }
    }

    /**
     * The integer form passed to updateRoomUser: 1 when UserListUtils.isVehicle holds, else 0.
     */
    private val LiveUser.vehicle: Int
        get() = when {
            UserListUtils.isVehicle(this) -> 1
            else -> 0
        }

    /**
     * Parsing also stores the result in the LRU as a side effect.
     */
    private val QueueUser.userInfo: RoomUser?
        get() = userData?.let { parseUserData(it, userId) }

    /**
     * Ids the upsert reports as expired are dropped from memory and disk before the two launched
     * coroutines start; the function returns without waiting for them.
     */
    suspend fun replaceUsers(array: Array<QueueUser>) {
        if (array.isNotEmpty()) {
            val expired = liveDao.upsertRoomUsers(*array.map { RoomUserEntry(it) }.toTypedArray())
            LogUtils.i(TAG) { "replaceUser expired: $expired" }
            clearCache(*expired.toLongArray(), disk = true)
        }

        suspend fun update(userId: Long, vehicle: Int) {
            liveDao.updateRoomUser(userId, vehicle)
        }

        suspend fun insert(users: List<QueueUser>) {
            val timestamp = System.nanoTime()
            // Users without userData are skipped, all rows share one timestamp, and an empty
            // result skips the DAO call.
            users.mapNotNull {
                it.userData?.let { userData ->
                    LogUtils.d(TAG) { "QueueUser sdk id:${it.userId} - ver:${it.version}" }
                    RoomContext(it.userId, it.version, StreamUtils.compress(userData), timestamp)
                }
            }.takeIf(Collection<RoomContext>::isNotEmpty)?.also { liveDao.insertUsers(it) }
        }

        coroutineScope.launch {
            insert(array.toList())
        }

        coroutineScope.launch {
            // Only users with a non-empty payload and a negative vehicleFlag get their vehicle
            // value recomputed from the parsed profile.
            array.filter { it.userData?.isNotEmpty() == true && it.vehicleFlag() < 0 }.forEach { user ->
                user.userInfo?.let { update(user.userId, it.vehicle) }
            }
        }
    }

    suspend fun saveUserData(id: Long, bytes: ByteArray?) {
        bytes?.let { liveDao.saveUser(id, StreamUtils.compress(it)) }
    }

    suspend fun resolveUser(user: QueueUser): RoomUser? {
        val userInfo = user.userInfo
        // A negative flag means derive it from the profile (1 if it is a vehicle, else 0); a flag
        // of zero or more is used as is.
        val vehicle = if (user.vehicleFlag() < 0) if (UserListUtils.isVehicle(userInfo)) 1 else 0 else user.vehicleFlag()
        // The payload only reaches disk after the debounce, while the existing row is deleted
        // right away.
        user.userData?.let { addPendingUpdate(user.userId, it, user.version) }
        deleteFromDisk(user.userId)
        liveDao.insertRoomUsers(RoomUserEntry(userId = user.userId, version = user.version, vehicle = vehicle))
        return userInfo
    }

    /**
     * Memory entries are always removed; disk rows are removed only when disk is true.
     */
    suspend fun clearCache(vararg ids: Long, disk: Boolean = false) {
        if (ids.isEmpty()) return

        LogUtils.i(TAG) { "clearCache disk: $disk, ${ids.joinToString()}" }
        ids.forEach {
            userLruCache.remove(it)
        }
        if (disk) {
            liveDao.deleteUsers(*ids)
        }
    }

    suspend fun setCacheDuration(uInfoCacheDur: Int) {
        // For example, 30 becomes 3e10 ns; age-based deletion below runs only for a positive
        // window.
        cacheDurationNanos = TimeUnit.SECONDS.toNanos(uInfoCacheDur.toLong())
        liveDao.run {
            migrate()
            deleteExpiredUsers()
            if (cacheDurationNanos > 0) {
                deleteUsersOlderThan(System.nanoTime() - cacheDurationNanos)
            }
            vacuum()
        }
    }

    suspend fun deleteFromDisk(id: Long) {
        liveDao.deleteUser(id)
    }

    fun prefetchUser(id: Long, scope: CoroutineScope) {
        fetchUserAsync(id, scope)
    }

    /**
     * A miss in memory and on fresh disk ends in the shared fetch on this cache's own scope;
     * awaitOrLog receives the message to log if the wait is cancelled.
     */
    suspend fun getUser(id: Long): RoomUser? =
        userLruCache[id] ?: liveDao.getCachedEntry(id)?.let {
            getCachedUser(it)
        } ?: CoroutineUtils.awaitOrLog(fetchUserAsync(id, coroutineScope)) { "JobCancellationException: GetLiveUser" }

    /**
     * Returns at once, with a placeholder named defNickName when nothing is cached. If the result
     * reports isIncomplete, a fetch launched on scope passes the fetched profile to onUpdate.
     */
    suspend fun getUserWithUpdates(id: Long, scope: CoroutineScope = this.coroutineScope, onUpdate: (LiveUser) -> Unit): LiveUser {
        return (userLruCache[id] ?: liveDao.getCachedEntry(id)?.let {
            getCachedUser(it)
        } ?: IncompleteLiveUser(RoomUser(id, defNickName)))
            .apply {
                if (isIncomplete()) {
                    scope.launch {
                        CoroutineUtils.awaitOrLog(fetchUserAsync(id, this)) { "JobCancellationException: GetLiveUser onUpdate" }?.let(onUpdate)
                    }
                }
            }
    }

    /**
     * Never goes to the network, and uses the supplied disk entry instead of querying the DAO.
     */
    suspend fun getUserOrDefault(id: Long, data: RoomContext?): LiveUser =
        userLruCache[id] ?: data?.let { getCachedUser(it) } ?: IncompleteLiveUser(RoomUser(id, defNickName))

    /**
     * An empty array counts as present without a query.
     */
    suspend fun existsOnDisk(ids: LongArray): Boolean = if (ids.isEmpty()) true else liveDao.exists(*ids)

    fun observeOnDisk(vararg ids: Long): Flow<Boolean> = liveDao.observeExists(*ids)
}
