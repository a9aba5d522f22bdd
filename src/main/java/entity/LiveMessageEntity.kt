package entity

import com.app.hero.model.MessageType

/**
 * A stored chat message (table live_message). [names], [colors] and [uids] are index-aligned
 * highlight lists; the user ids are 0 when missing.
 */
data class LiveMessageEntity(
    val id: Long = 0,
    val roomId: Int,
    val type: MessageType,
    val content: String?,
    val names: List<String>? = null,
    val colors: List<String>? = null,
    val uids: List<String>? = null,
    val messageId: String? = null,
    val avatar: String? = null,
    val nickName: String? = null,
    val extra: String? = null,
    val attachment: String? = null,
    val rcvUserId: Long = 0,
    val sendUserId: Long = 0,
    val createdAt: Long = System.currentTimeMillis(),
)
