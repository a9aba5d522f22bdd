package live

import account.ServerClock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import lyric.LyricLine
import manager.LyricStore
import model.ChatSession
import model.LyricInfo
import model.PrivateMessage
import java.util.concurrent.ConcurrentHashMap

/**
 * The live room's shared state outside the room session: the lyrics on screen (published by
 * LyricManager, read by the lyric view), the lyrics this user saved, and private-chat sessions.
 */
class LiveRoomManager private constructor() {

    /** The lines on screen; [isMaster] when they are this user's own lyrics (the singer's). */
    data class ShownLyrics(val lines: List<LyricLine>, val isMaster: Boolean)

    private val lyricsState = MutableStateFlow<ShownLyrics?>(null)
    private val savedKeys = ConcurrentHashMap.newKeySet<String>()

    val lyrics: StateFlow<ShownLyrics?> = lyricsState.asStateFlow()

    fun setLyrics(lines: Array<LyricLine>?, isMaster: Boolean) {
        lyricsState.value = ShownLyrics(lines?.toList() ?: emptyList(), isMaster)
    }

    fun setLyricInfo(info: LyricInfo?) {}

    /** Keeps this user's lyric text under [keyId] in LyricStore, for resharing. */
    fun saveLyric(text: String?, keyId: String) {
        if (text == null) return
        LyricStore.getInstance().put(keyId, text)
        savedKeys += keyId
    }

    /** Nothing tells the room that the app went to the background. */
    fun isInBackground(): Boolean = false

    /** Drops the shown and saved lyrics (low memory or leaving the room). */
    fun clearCache() {
        savedKeys.forEach { LyricStore.getInstance().remove(it) }
        savedKeys.clear()
        lyricsState.value = null
    }

    /**
     * A new private-chat session for [message], keyed by the other party: the receiver when this
     * user sent it, otherwise the sender. Null when the message names no other party.
     */
    fun createSession(message: PrivateMessage?): ChatSession? {
        if (message == null) return null
        val self = ServerClock.userId
        val sentBySelf = message.senderId == self
        val chatId = (if (sentBySelf) message.receiverId else message.senderId)
            ?.takeIf { it.isNotEmpty() && it != "0" } ?: return null
        return ChatSession().apply {
            this.chatId = chatId
            this.chatName = if (sentBySelf) message.receiverName else message.senderName
            this.chatAvatar = if (sentBySelf) message.receiverAvatar else message.senderAvatar
            this.unreadCount = 0
            this.lastMessage = message.content
            this.lastTime = message.receiveTime
        }
    }

    companion object {
        private val instance = LiveRoomManager()

        @JvmStatic
        fun getInstance(): LiveRoomManager = instance
    }
}
