package com.app.hero.ui.page.live.utils

import android.app.Application
import androidx.paging.PagingData
import androidx.paging.map
import com.app.hero.model.ChatMessage
import com.app.hero.model.MessageType
import com.app.hero.ui.R
import com.mir.okelive.QueueUser
import dao.LiveDao
import entity.LiveMessageDetail
import entity.LiveMessageEntity
import highlight.BlueHighlight
import highlight.RedHighlight
import listener.LiveEventListener
import text.TextConverter
import timber.log.Timber
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class OkeLiveSdk(
    val context: Application,
    val liveDao: LiveDao,
    private val settings: LiveSettings,
    val coroutineScope: CoroutineScope,
    val roomId: Int
) {
    private val errorFlow = MutableSharedFlow<Throwable>()
    /**
     * The set keeps insertion order, and all access is synchronized.
     */
    private val reportRemoteUserIdSet by lazy { Collections.synchronizedSet(LinkedHashSet<String>()) }
    /**
     * Listeners can be added or removed while they are being iterated.
     */
    private val listeners by lazy { CopyOnWriteArraySet<LiveEventListener>() }

    fun saveMessage(message: ChatMessage) {
        coroutineScope.launch {
            // These are copies, so trimming the highlight lists never changes the incoming
            // message.
            val names = message.names?.toMutableList()
            val colors = message.colors?.toMutableList()
            val uids = message.uids?.toMutableList()
            val text = with(message) {
                // Null or empty content is stored unchanged.
                if (content.isNullOrEmpty()) {
                    content
                } else if (type == MessageType.SYSTEM) {
                    Regex(context.getString(R.string.system_message_pattern)).replace(content, "")
                } else {
                    buildString {
                        append(
                            if (type == MessageType.TEXT && settings.isConvertEnabled) {
                                // Conversion runs only when both user ids are present and equal,
                                // and for the user's own messages only when skipSelfConvert is
                                // off.
                                if (!sendUserId.isNullOrEmpty() && !rcvUserId.isNullOrEmpty() && sendUserId == rcvUserId
                                    && (!isSelf || !settings.skipSelfConvert)
                                ) {
                                    TextConverter.instance.convert(content)
                                } else {
                                    content
                                }
                            } else {
                                content
                            }
                        )
                        if (!sendUserName.isNullOrEmpty()) {
                            // strip the "sender:" prefix that the content already carries
                            val prefix = "$sendUserName:"
                            if (startsWith(prefix)) {
                                delete(0, prefix.length)
                            }
                            if (type == MessageType.PRIVATE_CHAT && !rcvUserName.isNullOrEmpty()) {
                                if (isPrivateTip) {
                                    // The tip is formatted with an empty last argument so that it
                                    // can be matched as a prefix of the content.
                                    val tip = context.getString(R.string.live_room_private_chat_tip2, sendUserName, rcvUserName, "")
                                    if (startsWith(tip)) {
                                        delete(0, tip.length)
                                        // drop the highlights of the names removed with the tip
                                        for (name in sequenceOf(sendUserName, rcvUserName)) {
                                            // Names, colors and uids are index-aligned, so a
                                            // leading name is dropped from all three lists
                                            // together. Sender and receiver are removed only while
                                            // each leads the list.
                                            if (names?.firstOrNull() == name) {
                                                names.removeAt(0)
                                                colors?.removeAt(0)
                                                uids?.removeAt(0)
                                            }
                                        }
                                        insert(0, context.getString(R.string.live_room_private_chat_tip4))
                                    }
                                } else {
                                    val name = sendUserName
                                    // Private messages that are not tips can still begin with the
                                    // bare sender name once any "name:" prefix is gone.
                                    if (startsWith(name)) {
                                        delete(0, name.length)
                                        if (names?.firstOrNull() == sendUserName) {
                                            names.removeAt(0)
                                            colors?.removeAt(0)
                                            uids?.removeAt(0)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A user id that is missing or not numeric is stored as 0.
            val entity = LiveMessageEntity(
                roomId = roomId,
                type = message.type,
                content = text,
                names = names,
                colors = colors?.map { color ->
                    // known highlight keys are stored as RGB values
                    when (color) {
                        RedHighlight.value -> "237|72|84"
                        BlueHighlight.value -> "74|149|252"
                        else -> color
                    }
                },
                uids = uids,
                messageId = message.messageId,
                avatar = message.avatar,
                nickName = message.nickName,
                extra = message.extra,
                attachment = message.attachment,
                rcvUserId = message.rcvUserId?.toLongOrNull() ?: 0L,
                sendUserId = message.sendUserId?.toLongOrNull() ?: 0L
            )
            liveDao.insert(entity)
        }
    }

    fun postError(e: Throwable) {
        coroutineScope.launch {
            // A shared flow with no replay drops the error when nobody is collecting. Launching
            // the emit keeps callers from suspending while collectors are slow.
            errorFlow.emit(e)
        }
    }

    fun removeSongsOf(songs: MutableList<RoomSong>, uid: Long) {
        // The caller's list is modified in place.
        songs.removeAll { it.uid == uid }
    }

    /**
     * A new key cancels the paging query for the previous key.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun chatMessages(keyFlow: Flow<String>): Flow<PagingData<ChatMessage>> =
        keyFlow.flatMapLatest { key -> liveDao.getMessages(roomId, key) }
            .map { pagingData -> pagingData.map { toChatMessage(it.message.id, it.detail) } }

    suspend fun toChatMessage(id: Long, detail: LiveMessageDetail): ChatMessage = TODO()

    fun onLmSwitch(uid: Long, isOn: Boolean, user: QueueUser?) {
        log { "onLmSwitch $uid $isOn ${user?.userId}" }
    }

    private fun log(message: () -> String) {
        Timber.tag("OkeLive").d(message())
    }
}
