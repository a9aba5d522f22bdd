package room

import entity.RoomContext

/** One row of the room's audience list before its user is resolved (see AudienceInfoLoader). */
data class RoomUserItem(
    val userInfo: RoomUserInfo,
    val context: RoomContext? = null,
)
