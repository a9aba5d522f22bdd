package com.app.hero.ui.page.live

import base.BaseRepository
import bgmusic.BgMusicItem
import com.app.hero.model.LiveRoomInfo
import config.RuntimeConfig
import core.QueryMapFactory
import api.QueryMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import java.io.IOException

/**
 * The live room's server calls (over the app's RemoteRepository). Each call answers one
 * `Result` (a refused answer or a failed request is a failure).
 */
class LiveRepository : BaseRepository() {

    /** The room as the server describes it for [userId] (gate flags included). */
    fun roomInfo(roomId: Int, userId: Long): Flow<Result<LivePageInfo>> = roomInfo(roomId, "userId", userId)

    /** The same room info, for the room's session [token] (used after a network change). */
    suspend fun fetchRoomInfo(roomId: Int, token: String): Result<LivePageInfo> =
        roomInfo(roomId, "token", token).first()

    private fun roomInfo(roomId: Int, key: String, value: Any): Flow<Result<LivePageInfo>> =
        request<RoomInfoAnswer, LivePageInfo>(PATH_ROOM_INFO, QueryMapFactory.create {
            put("roomId", roomId); put(key, value)
        }) { it.room ?: throw IOException("room $roomId: no room in answer") }

    fun roomDetail(userId: Long, roomId: Int): Flow<Result<RoomDetail>> =
        request<RoomDetailAnswer, RoomDetail>(PATH_ROOM_DETAIL, QueryMapFactory.create {
            put("roomId", roomId); put("userId", userId)
        }) { it.detail ?: throw IOException("room $roomId: no detail in answer") }

    fun roomExtra(roomId: Int, userId: Long): Flow<Result<LiveRoomExtra>> =
        request<RoomExtraAnswer, LiveRoomExtra>(PATH_ROOM_EXTRA, QueryMapFactory.create {
            put("roomId", roomId); put("userId", userId)
        }) { it.extra ?: throw IOException("room $roomId: no extra in answer") }

    fun userState(userId: Long): Flow<Result<UserState>> =
        request<UserStateAnswer, UserState>(PATH_USER_STATE, QueryMapFactory.create {
            put("userId", userId)
        }) { it.state ?: throw IOException("user $userId: no state in answer") }

    /** The live settings; throws when they can't be had. */
    suspend fun liveConfig(): LiveConfig =
        request<LiveConfigAnswer, LiveConfig>(PATH_LIVE_CONFIG, QueryMapFactory.create()) {
            it.config ?: throw IOException("no live config in answer")
        }.first().getOrThrow()

    /**
     * The level badges; [force] asks for them even when this run already has them. The badges go
     * into RuntimeConfig; the answer is the server's level-config version.
     */
    fun levelConfig(userId: Long, force: Boolean): Flow<Result<Int>> {
        if (!force && RuntimeConfig.levelBadges.isNotEmpty()) {
            return flowOf(Result.success(levelVersion))
        }
        return request<LevelConfigAnswer, Int>(PATH_LEVEL_CONFIG, QueryMapFactory.create {
            put("userId", userId); put("force", force)
        }) {
            RuntimeConfig.updateLevels(it.levels.orEmpty())
            levelVersion = it.version
            it.version
        }
    }

    /** Records that [userId] agreed to the room policy [policyId]. */
    fun agreePolicy(userId: Long, policyId: Int): Flow<Result<Unit>> =
        request<LiveRoomInfo, Unit>(PATH_AGREE_POLICY, QueryMapFactory.create {
            put("userId", userId); put("policyId", policyId)
        }) { }

    /** Pays the entry fee of a paid room; the answer is the user's coins left. */
    fun payRoom(userId: Long, roomId: Int): Flow<Result<Int>> =
        request<PayAnswer, Int>(PATH_PAY_ROOM, QueryMapFactory.create {
            put("userId", userId); put("roomId", roomId)
        }) { it.balance }

    /** The room's compere background-music list; throws when it can't be had. */
    suspend fun compereMusic(roomId: Int): List<BgMusicItem> =
        request<CompereMusicAnswer, List<BgMusicItem>>(PATH_COMPERE_MUSIC, QueryMapFactory.create {
            put("roomId", roomId)
        }) { it.list.orEmpty() }.first().getOrThrow()

    private inline fun <reified A : LiveRoomInfo, R> request(
        path: String,
        params: QueryMap,
        crossinline pick: (A) -> R,
    ): Flow<Result<R>> =
        flowOf(params)
            .post(path)
            .convert<A>()
            .map { answer -> handleResponse(answer).mapCatching { pick(it) } }
            .catch { emit(Result.failure(it)) }
            .flowOn(Dispatchers.IO)

    @Volatile
    private var levelVersion: Int = 0

    class RoomInfoAnswer(val room: LivePageInfo? = null) : LiveRoomInfo()
    class RoomDetailAnswer(val detail: RoomDetail? = null) : LiveRoomInfo()
    class RoomExtraAnswer(val extra: LiveRoomExtra? = null) : LiveRoomInfo()
    class UserStateAnswer(val state: UserState? = null) : LiveRoomInfo()
    class LiveConfigAnswer(val config: LiveConfig? = null) : LiveRoomInfo()
    class LevelConfigAnswer(val version: Int = 0, val levels: List<LiveBadge>? = null) : LiveRoomInfo()
    class PayAnswer(val balance: Int = 0) : LiveRoomInfo()
    class CompereMusicAnswer(val list: List<BgMusicItem>? = null) : LiveRoomInfo()

    companion object {
        const val PATH_ROOM_INFO = "live/room/info"
        const val PATH_ROOM_DETAIL = "live/room/detail"
        const val PATH_ROOM_EXTRA = "live/room/extra"
        const val PATH_USER_STATE = "live/user/state"
        const val PATH_LIVE_CONFIG = "live/config"
        const val PATH_LEVEL_CONFIG = "live/level/config"
        const val PATH_AGREE_POLICY = "live/policy/agree"
        const val PATH_PAY_ROOM = "live/room/pay"
        const val PATH_COMPERE_MUSIC = "live/compere/music"
    }
}
