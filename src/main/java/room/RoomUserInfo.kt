package room

import com.app.hero.model.MessageType

/**
 * A room member's basic info as the SDK lists it: its id, the kind of sender it is (system
 * senders get no profile lookup) and the name/avatar the list shows before the profile loads.
 */
data class RoomUserInfo(
    val id: Long,
    val type: MessageType = MessageType.TEXT,
    val name: String = "",
    val avatar: String = "",
) {
    /** The member's user id (the same number as [id]). */
    val userId: Long get() = id
}
