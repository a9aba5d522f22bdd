package mediator

import android.app.Activity
import check.SongCheck
import com.app.hero.model.LiveUser
import com.app.hero.ui.page.live.utils.LiveManagerMediator
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import live.LiveManager
import liveroom.LevelInfo
import liveroom.LiveMsgInfo
import liveroom.QueueSong
import logging.Logger
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The older, listener-based face of the live room. Screens and helpers written against it call the
 * abstract queries and sends; [LiveManagerMediator] answers them from the LiveRoom. Events the room
 * raises (private messages, song changes, page state, SDK user events) are passed on to the
 * registered [Listener]s.
 */
abstract class LiveBaseMediator {

    /** Callbacks for code that follows the room through the mediator. All have empty defaults. */
    interface Listener {
        fun onPrivateMessage(info: LiveMsgInfo) {}
        fun onSongChanged(queueId: Long) {}
        fun onSongNotify(type: Int, queueId: Long, userId: String?, songName: String?, songArtist: String?) {}
        fun onStateChanged(state: State) {}
        fun onUserRemoved(userId: Long) {}
        fun onVoiceVolume(volume: Float, uid: Long) {}
        fun on16kBufOut(buf: ByteArray?, size: Int) {}
        fun onDisConnected() {}
        fun onEnterSuccess() {}
    }

    /** What the mediator keeps of the room page (from LivePageInfo, through LiveStateMapper). */
    data class State(
        val followed: Boolean = false,
        val detail: String? = null,
    )

    /** Receives the room's lottery messages; the app shows none of them. */
    class LotteryManager {
        fun onLotteryMessage(message: JsonObject) {}
    }

    /** The local singer's recorder, opened by the SDK; the app keeps nothing of it. */
    class Recorder {
        fun onRecordOpened() {}
    }

    class LiveAudioManager {
        val recorder: Recorder = Recorder()
    }

    private val listeners = CopyOnWriteArraySet<Listener>()

    val lotteryManager: LotteryManager get() = lottery

    /** The page state last handed over by [handleState]. */
    @Volatile
    private var pageState = State()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun getManager(): LiveManager = LiveManager

    fun getLiveAudioManager(): LiveAudioManager? = audioManager

    // ---- members the mediator implements ----

    abstract fun updateGiftVisible(isGift: Boolean, visible: Int)
    abstract fun isSongLoaded(): Boolean
    abstract fun isCurrentCompere(): Boolean
    abstract fun isSdkReady(): Boolean
    abstract fun changeBackground(aBgId: String?)
    abstract fun clearBackground(aBgId: String?)
    abstract fun setVolume(aValue: Float)
    abstract fun hasCurrentSong(): Boolean
    abstract fun handleRoomInfoUpdate(info: QueueSong?)
    abstract fun handleRoomInfo(info: QueueSong?)
    abstract fun setLiveMute(on: Boolean)
    abstract fun sendMsgToUsers(info: LiveMsgInfo?, toUsers: LongArray)
    abstract fun sendMsg(info: LiveMsgInfo?)
    abstract fun sendRoomMsg(info: LiveMsgInfo?)
    abstract fun getRoomInfo(): String?
    abstract fun getOnlineCount(): Int
    abstract fun onSongPlayed(aSongId: Long, aDuration: Long, count: Int)
    abstract fun isUserOnMic(userId: String?): Boolean
    abstract fun getLevelInfoByIcon(lvIconUrl: String?): LevelInfo?
    abstract fun getLevelInfo(lv: Int): LevelInfo?
    abstract fun getLevelValue(lvIconUrl: String?): Int
    abstract fun getQueueSong(key: Long): QueueSong?
    abstract fun toSongLiveByUser(userId: String?): QueueSong?
    abstract fun onRecordIsOpend()
    abstract fun onUpdateCacheUserInfo(longs: LongArray?)
    abstract fun onRecvRawMsg(data: ByteArray?)
    abstract fun getUserNickname(userId: String?): String?
    abstract fun isUserOffline(userId: String?): Boolean
    abstract fun checkSong(activity: Activity, song: SongCheck, result: (Boolean) -> Unit)
    abstract fun markPrivateChatRead(scope: CoroutineScope, userId: String)
    abstract fun notifyCurrentSong(type: Int)

    // ---- events passed on to the listeners ----

    open fun handlePrivateMessage(info: LiveMsgInfo) {
        listeners.forEach { it.onPrivateMessage(info) }
    }

    open fun onSongChanged(queueId: Long) {
        currentQueueId = queueId
        listeners.forEach { it.onSongChanged(queueId) }
    }

    open fun notifySong(type: Int, queueId: Long, userId: String?, songName: String?, songArtist: String?) {
        listeners.forEach { it.onSongNotify(type, queueId, userId, songName, songArtist) }
    }

    /** Keeps the page state and tells the listeners; an unchanged state is not repeated. */
    open fun handleState(state: State) {
        if (pageState == state) return
        pageState = state
        listeners.forEach { it.onStateChanged(state) }
    }

    /** A user left or was deleted: they count as offline from now on. */
    open fun onUserRemoved(userId: Long) {
        offlineUsers.add(userId)
        listeners.forEach { it.onUserRemoved(userId) }
    }

    open fun on16kBufOut(buf: ByteArray?, size: Int) {
        listeners.forEach { it.on16kBufOut(buf, size) }
    }

    open fun onDisConnected() {
        listeners.forEach { it.onDisConnected() }
    }

    open fun onEnterSuccess() {
        room.RoomController.getInstance().onEnterSuccess()
        listeners.forEach { it.onEnterSuccess() }
    }

    open fun onVoiceVolume(volume: Float, uid: Long) {
        listeners.forEach { it.onVoiceVolume(volume, uid) }
    }

    // ---- room lookups and teardown used by the mediator ----

    /** The room's profile of [uid]; null when no room is attached or the lookup fails. */
    suspend fun getUserInfo(uid: Long): LiveUser? {
        val room = LiveManagerMediator.sdk ?: return null
        return try {
            room.fetchUser(uid)
        } catch (e: Exception) {
            Logger.error(e, "getUserInfo $uid")
            null
        }
    }

    /**
     * Whether [uid] is in the room: null when no room is attached, false once the SDK reported the
     * user removed, true otherwise.
     */
    suspend fun getUserOnline(uid: Long): Boolean? {
        LiveManagerMediator.sdk ?: return null
        return uid !in offlineUsers
    }

    fun stopRecord() {}

    fun releasePlayer() {}

    companion object {
        private val lottery = LotteryManager()
        private val audioManager = LiveAudioManager()
        private val offlineUsers: MutableSet<Long> = java.util.concurrent.ConcurrentHashMap.newKeySet()

        /** Queue id of the song the room last switched to; 0 before any. */
        @Volatile
        @JvmStatic
        var currentQueueId: Long = 0L
            private set

        /** Forgets what the last room left behind: offline users, song. */
        @JvmStatic
        fun resetState() {
            offlineUsers.clear()
            currentQueueId = 0L
        }
    }
}
