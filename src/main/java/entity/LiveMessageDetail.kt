package entity

import com.app.hero.model.MessageType

/**
 * What a stored message shows: its text and highlights, sender and receiver (the receiver's name
 * taken from the highlights when known).
 */
data class LiveMessageDetail(
    val type: MessageType,
    val content: String?,
    val names: List<String>,
    val colors: List<String>,
    val uids: List<String>,
    val messageId: String?,
    val avatar: String?,
    val nickName: String?,
    val extra: String?,
    val attachment: String?,
    val sendUserId: Long,
    val rcvUserId: Long,
    val rcvUserName: String?,
)
